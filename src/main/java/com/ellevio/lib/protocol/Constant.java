/*
 * Holds the one-byte codes and a few string keys of a serial command protocol: command and reply
 * bytes, debug, action, parameter and event codes, and byte arrays that group some of them by
 * kind. Each char literal is a compile-time constant narrowed to its ASCII value, so 'a' is stored
 * as 0x61. The replies to action, get, set, device and debug are the upper-case forms of their
 * request letters, for example 'r' answered by 'R'. Values repeat across groups, so a byte only
 * has meaning together with the command it appears under.
 */
package com.ellevio.lib.protocol;

/**
 * Holds only static constants and is never instantiated here.
 */
public class Constant {
	// Master cammand
	public static final byte CMD_ACTION						= 'a';
	public static final byte CMD_GET_PARAM					= 'r';
	public static final byte CMD_SET_PARAM					= 'w';
	public static final byte CMD_SET_DEVICE					= 'h';
	public static final byte CMD_CW							= 'd';
	/**
	 * Shares 'd' with CMD_CW, so a received 'd' alone does not tell these two apart.
	 */
	public static final byte CMD_DEBUG						= 'd';
	public static final byte CMD_EVENT						= 'e';
	
	// Master response command
	public static final byte CMD_ACTION_ACK					= 'A';
	public static final byte CMD_GET_PARAM_ACK				= 'R';
	public static final byte CMD_SET_PARAM_ACK				= 'W';
	public static final byte CMD_SET_DEVICE_ACK				= 'H';
	/**
	 * Unlike the other replies, 'C' is not the upper-case form of the CW request 'd'.
	 */
	public static final byte CMD_CW_ONOF					= 'C';
	public static final byte CMD_DEBUG_ACK					= 'D';
	/**
	 * Has no matching lower-case request letter among the master commands.
	 */
	public static final byte CMD_ERROR_ACK					= 'E';
	
	// DEBUG CW module type
	public static final byte DEBUG_MSG						= 'd';
	public static final byte DEBUG_MODE						= 's';
	public static final byte DEBUG_BLE_VER					= 'g';
		
	// DEBUG factory command
	public static final byte DEBUG_FACTORY_GET_CRC			= 'F';
	public static final byte DEBUG_CONFIG					= '1';
		
	
	// Action command
	public static final byte ACT_INVENTORY					= 'f';
	public static final byte ACT_READ_MEMORY				= 'r';
	/**
	 * Codes are case-sensitive: 'w' is memory write while 'W' is block write, and 'D' removes
	 * stored tags while 'd' starts a decode.
	 */
	public static final byte ACT_WRITE_MEMORY				= 'w';
	public static final byte ACT_LOCK						= 'l';
	public static final byte ACT_KILL						= 'k';
	public static final byte ACT_STOP_OPERATION				= 's';
	public static final byte ACT_BLOCK_ERASE				= 'E';
	public static final byte ACT_PERMA_LOCK					= 'p';
	public static final byte ACT_REMOVE_ALL_STORED_TAG		= 'D';
	public static final byte ACT_BLOCK_WRITE				= 'W';
	public static final byte ACT_DEFAULT_PARAMETER			= 'a';
	public static final byte ACT_HARD_RESET					= 'h';
	public static final byte ACT_SAVE_STORED_TAG			= 'T';
	public static final byte ACT_SOFT_RESET					= 'b';
	public static final byte ACT_LOAD_STORED_TAG			= 'L';
	public static final byte ACT_GEN2_V2_UNTRACEABLE        = 't';
	// Barcode action
	public static final byte ACT_START_DECODE				= 'd';
	public static final byte ACT_SAVE_PARAMETER				= 'S';
	public static final byte ACT_ENTER_BYPASS_MODE			= 'B';
	public static final byte ACT_LEAVE_BYPASS_MODE			= 'C';
	public static final byte ACT_ENTER_BARCODE_BYPADD_MODE  = 'Y';
	public static final byte ACT_DECODE_START               = 'd';
	
	// Parameter command					
	public static final byte PARAM_IDLE_TIME 				= '0';
	public static final byte PARAM_SAME_TAG_REPORT_TIME		= '1';
	public static final byte PARAM_KEY_ACTION				= 'k';
	public static final byte PARAM_LIMIT_TAG_COUNT			= 'l';
	public static final byte PARAM_FIRMWARE_VERSION			= 'v';
	public static final byte PARAM_POWER_GAIN				= 'p';
	public static final byte PARAM_POWER_GAIN_RANGE			= 'a';
	public static final byte PARAM_REGION					= 'g';
	public static final byte PARAM_MIN_Q					= 'N';
	public static final byte PARAM_MAX_Q					= 'X';
	public static final byte PARAM_CURRENT_LINK_PROFILE		= '4';
	public static final byte PARAM_DEFAULT_LINK_PROFILE		= '5';
	public static final byte PARAM_REGISTER					= 'j';
	public static final byte PARAM_TAG_TYPE					= '=';
	public static final byte PARAM_BUZZER					= 'b';
	public static final byte PARAM_CONTINUOUS_MODE			= 'c';	
	public static final byte PARAM_ACCESS_PASSWORD			= 'w';
	public static final byte PARAM_MASK_ACTION				= 'A';
	public static final byte PARAM_MASK_BANK				= 'B';
	public static final byte PARAM_MASK_TARGET				= 'T';
	/**
	 * Shares 'R' with PARAM_BARCODE_POWER.
	 */
	public static final byte PARAM_MASK_TRUNC				= 'R';
	public static final byte PARAM_MASK_OFFSET				= 'O';
	public static final byte PARAM_MASK_USERD				= 'E';
	public static final byte PARAM_MASK						= 'M';
	public static final byte PARAM_EPC_MASK_DATA			= 'D';
	public static final byte PARAM_EPC_MASK_MODE			= 'u';
	public static final byte PARAM_EPC_MASK					= 'd';
	public static final byte PARAM_SELECTION_FLAG			= 'U';
	public static final byte PARAM_SESSION_FLAG				= 'f';
	public static final byte PARAM_SERIAL_NUMBER			= 'S';
	public static final byte PARAM_REMOTE_MODE				= 'h';
	public static final byte PARAM_RFID_VERSION				= 'V';
	/**
	 * Shares '#' with PARAM_COMM_TYPE.
	 */
	public static final byte PARAM_RFID_EPC_DATA_FORMAT		= '#';
	public static final byte PARAM_BARCODE_REVISION			= 'K';
	public static final byte PARAM_BARCODE_PARAM			= 'H';
	public static final byte PARAM_OPERATION_MODE			= 'o';
	public static final byte PARAM_BARCODE_POWER 			= 'R';
	public static final byte PARAM_BATTERY_REMAINS			= 'e';
	public static final byte PARAM_USB_CHARGING_PHONE		= 'z';
	public static final byte PARAM_AUTO_OFF_TIME			= 't';
	public static final byte PARAM_ALGORITHM				= 'G';
	public static final byte PARAM_STORED_MODE				= 'I';
	public static final byte PARAM_AUTO_SAVE_MODE			= 'J';
	public static final byte PARAM_REPORT_MODE				= 'm';
	public static final byte PARAM_STORED_TAG_COUNT			= 'C';
	public static final byte PARAM_TIME						= 'r';
	public static final byte PARAM_INVENTORY_SESSION		= 's';
	public static final byte PARAM_OPERATION_TIME			= 'i';
	public static final byte PARAM_INVENTORY_TIME			= '2';
	public static final byte PARAM_ACT_READ_LEN				= '3';
	
	public static final byte PARAM_COMM_TYPE				= '#';
	public static final byte PARAM_EXTEND					= '&';
	
	public static final byte PARAM_LBT						= 'L';
	public static final byte PARAM_LBT_MASK					= '9';
	public static final byte PARAM_LBT_FREQUENCY			= 'F';
	public static final byte PARAM_REPORT_RSSI				= '8';
	
	public static final byte PARAM_EPC_MATCH_ENABLED		= ':';
	public static final byte PARAM_EPC_MATCH_TYPE			= ';';
	public static final byte PARAM_EPC_MATCH_PATTERN		= '<';
	
	// BT3.0
	public static final byte PARAM_BATTERY_REMAINS_11_LEVEL = '^';
	public static final byte PARAM_BATTERY_REMAINS_PERCENTAGE = '_';
	public static final byte PARAM_BARCODE_STATUS = 'x';
	public static final byte PARAM_DISPLAY_OFF_TIME = 'y';
	
	//Events
	public static final byte EVENT_TAG_VALUE				= 'T';
	public static final byte EVENT_STORED_TAG_VALUE			= 'F';
	public static final byte EVENT_REMOTE_KEY				= 'B';
	public static final byte EVENT_BARCODE_VALUE			= 'C';
	public static final byte EVENT_ACCESS_RESULT			= 'A';
	public static final byte EVENT_OPERATON_MODE_CHANGED	= 'o';
	public static final byte EVENT_POWER_GAIN_CHANGED		= 'p';
	public static final byte EVENT_NOTIFICATION_STATE		= 'R';
	
	public static final byte EVENT_USB_CHARGER_CHANGED      = 'U'; 
	
	 

	/**
	 * Groups the event command byte 'e' with the W, R, A, D and E replies; 'H' and 'C' are not
	 * among them.
	 */
	public static final byte[] RES_CMD					= { 'e', 'W', 'R', 'A', 'D', 'E' };
	/**
	 * Lists most PARAM_ codes; 'R' appears twice because two parameters share it, and codes such
	 * as '4', '5', '=', ':' and 'z' are not listed.
	 */
	public static final byte[] PARAMS					= { 'b', 'c', 'l', 'v', 'p', 'a', 'g', 'i', '2', '0', '1', 't', 'w', 's', 'f', 'T', 'A', 'B', 'O', 'M', 'E', 'R', 'U', 'k', 'e', 'r', 'S', 'I', 'C', 'm', 'G', 'N', 'X', 'j', 'd', 'D', 'u', 'L', 'F', '9', '8', 'R', 'h', '#', 'K', 'H', 'o', 'x', '3' }; 
	/**
	 * 'd' appears twice, once for each decode alias, and ACT_GEN2_V2_UNTRACEABLE 't' is not
	 * listed.
	 */
	public static final byte[] ACTION					= { 'f', 'r', 'w', 'l', 'p', 'k', 'W', 'E', 's', 'd', 'L', 'T', 'D', 'b', 'h', 'a', 'S', 'B', 'Y', 'C', 'd' };
	/**
	 * Covers tag, stored tag, access result, remote key and barcode events; the 'o', 'p', 'R' and
	 * 'U' event codes are not in it.
	 */
	public static final byte[] EVENT					= { 'T', 'F', 'A', 'B', 'C' };	
	public static final byte[] DEBUG					= { 'd', 's', 'g' };
	
	// ----- Extended parameter names -----
	public static final String EXPARAM_BUTTON_NOTIFY = "buttonnot";
	public static final String EXPARAM_ALERT_NOTIFY = "alertnot";
	public static final String EXPARAM_NOTIFY_TERM = "notmode";
 }
