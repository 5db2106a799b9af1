/*
 * Translates each requested ActionType into the ActionState the reader enters for it, through a
 * plain one-to-one switch with no shared state.
 */
package com.ellevio.lib.util;

import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ActionUtil {

    private static final String TAG = ActionUtil.class.getSimpleName();

    /**
     * Several types map to differently named states, such as Inventory to Inventory6c, StartDecode
     * to Decoding and LoadStoredTag to LoadStoredData, so callers must not assume the names match.
     */
    public static ActionState getAction(ActionType type) {
        switch (type) {
            case InventoryAndDecode:
                return ActionState.InventoryAndDecode;
            case Inventory:
                return ActionState.Inventory6c;
            case ReadMemory:
                return ActionState.ReadMemory6c;
            case WriteMemory:
                return ActionState.WriteMemory6c;
            case Lock:
                return ActionState.Lock;
            case PermaLock:
                return ActionState.PermaLock;
            case Untraceable:
                return ActionState.Untraceable;
            case Kill:
                return ActionState.Kill;
            case StartDecode:
                return ActionState.Decoding;
            case Stop:
                return ActionState.Stop;
            case BlockWrite:
                return ActionState.BlockWrite;
            case BlockErase:
                return ActionState.BlockErase;
            case LoadStoredTag:
                return ActionState.LoadStoredData;
            case SaveStoredTag:
                return ActionState.SaveStoredData;
            case RemoveAllStoredTag:
                return ActionState.RemoveAllStoredData;
            case DefaultParameter:
                return ActionState.DefaultParameter;
            // Any type not listed above is logged as an error and falls through to the Stop return
            // below, so an unmapped type makes the caller stop rather than fail.
            default:
                ATLog.e(TAG, "ERROR. getAction(%s) - Failed to unknown action type", type);
                break;
        }

        return ActionState.Stop;
    }
}
