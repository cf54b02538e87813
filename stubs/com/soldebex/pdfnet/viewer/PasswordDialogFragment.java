// Stand-in for the PDF viewer SDK (not served): its password prompt for an encrypted file.
package com.soldebex.pdfnet.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.io.File;

/** Asks for a file's password and reports the answer to the host activity. */
public class PasswordDialogFragment extends DialogFragment {

    /** Implemented by the activity that shows the dialog. */
    public interface PasswordDialogFragmentListener {

        void onPasswordDialogPositiveClick(PasswordDialogFragment dialog);

        void onPasswordDialogNegativeClick(PasswordDialogFragment dialog);

        void onPasswordDialogDismiss(boolean passwordAccepted);
    }

    private String password;
    private boolean passwordAccepted;

    public static PasswordDialogFragment newInstance(File file, int fileType) {
        PasswordDialogFragment fragment = new PasswordDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        args.putInt("file_type", fileType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMessage(int messageId) {
        requireArguments().putInt("message", messageId);
    }

    public File getFile() {
        return (File) requireArguments().getSerializable("file");
    }

    public String getPassword() {
        return password;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        password = input.getText().toString();
                        passwordAccepted = true;
                        if (getActivity() instanceof PasswordDialogFragmentListener) {
                            ((PasswordDialogFragmentListener) getActivity()).onPasswordDialogPositiveClick(PasswordDialogFragment.this);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof PasswordDialogFragmentListener) {
                            ((PasswordDialogFragmentListener) getActivity()).onPasswordDialogNegativeClick(PasswordDialogFragment.this);
                        }
                    }
                });
        int messageId = requireArguments().getInt("message");
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof PasswordDialogFragmentListener) {
            ((PasswordDialogFragmentListener) getActivity()).onPasswordDialogDismiss(passwordAccepted);
        }
    }
}
