/*
 * Asks for the path of a CSV file to save. showDialog fills the path field with a timestamped name
 * under the List folder of external storage. OK stores the trimmed entry in mFile, makes its
 * parent folder and tells changedListener. getFile returns that File, which is null until OK has
 * been pressed, and display writes it back into the inherited txtValue field.
 */
package com.ellevio.app.reader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ellevio.app.reader.R;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog for the path of a file to save to. It opens on a new name in the List folder of the
 * external storage; OK takes the path as entered and makes its folder.
 */
public class SaveFileDialog extends BaseDialog {

    private static final int INFO = 3;

    private static final String TAG = SaveFileDialog.class.getSimpleName();

    private static final String DEFAULT_FOLDER = "List";

    private File mFile;

    public SaveFileDialog()
    {
        super();

        mFile = null;
    }

    public File getFile()
    {
        return mFile;
    }

    @Override
    public void display()
    {
        // There is nothing to show before OK has set mFile, or while txtValue is not set.
        if (null == txtValue || null == mFile) {
            return;
        }

        txtValue.setText(mFile.getAbsolutePath());
    }

    @Override
    public void showDialog(final Context context, final String title, final IValueChangedListener changedListener, final ICancelListener cancelListener)
    {
        LinearLayout factory = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_save_file, null);

        final EditText edtPath = (EditText) factory.findViewById(R.id.file_path);

        // Locale.US keeps the digits ASCII whatever the device locale, and the pattern puts no
        // colon or space into the name.
        String name = String.format(Locale.US, "%s_list.csv", new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss", Locale.US).format(new Date()));
        edtPath.setText(new File(new File(Environment.getExternalStorageDirectory(), DEFAULT_FOLDER), name).getAbsolutePath());

        AlertDialog alert = buildDialog(context, title, factory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The entry is taken as typed, only trimmed, with no check that it names a file.
                mFile = new File(edtPath.getText().toString().trim());

                // A folder that cannot be made is left to the writer, which then fails to open.
                File folder = mFile.getParentFile();
                // The exists check keeps an existing folder, for which mkdirs returns false, from
                // being logged as an error. A bare name has no parent, so no folder is made.
                if (folder != null && !folder.exists() && !folder.mkdirs()) {
                    ATLog.e(TAG, "ERROR. showDialog().$PositiveButton.onClick() - Failed to make directory [%s]", folder);
                }

                // The listener is optional; it receives the dialog itself and reads the chosen
                // path through getFile.
                if (null != changedListener) {
                    changedListener.onValueChanged(SaveFileDialog.this);
                }

                ATLog.i(TAG, INFO, "INFO. showDialog().$PositiveButton.onClick() - [%s]", mFile);
            }
        }, cancelListener);
        alert.show();

        ATLog.i(TAG, INFO, "INFO. showDialog()");
    }
}
