package com.fenletia.piclock;

import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog that browses the device's folders, one level at a time, and hands the folder shown
 * when OK is pressed to a ChosenDirectoryListener.
 */
public class DirectoryChooserDialog {

	public interface ChosenDirectoryListener {
		void onChosenDir(String chosenDir);
	}

	private final Context context;
	private final ChosenDirectoryListener listener;
	private boolean newFolderEnabled;
	private File current;

	public DirectoryChooserDialog(Context context, ChosenDirectoryListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Whether the dialog offers a button that creates a folder inside the one shown. */
	public void setNewFolderEnabled(boolean newFolderEnabled) {
		this.newFolderEnabled = newFolderEnabled;
	}

	/** Opens the dialog at dir; an empty or missing dir starts at the external storage root. */
	public void chooseDirectory(String dir) {
		File start = new File(dir);
		current = dir.length() > 0 && start.isDirectory() ? start : Environment.getExternalStorageDirectory();
		show();
	}

	private void show() {
		final List<String> names = new ArrayList<String>();
		File[] subFolders = current.listFiles();
		if (subFolders != null) {
			for (File f : subFolders) {
				if (f.isDirectory() && !f.isHidden()) {
					names.add(f.getName());
				}
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		if (current.getParentFile() != null) {
			names.add(0, "..");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(current.getAbsolutePath())
				.setItems(names.toArray(new String[0]), (dialog, which) -> {
					current = which == 0 && current.getParentFile() != null ? current.getParentFile() : new File(current, names.get(which));
					show();
				})
				.setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onChosenDir(current.getAbsolutePath()))
				.setNegativeButton(android.R.string.cancel, null);
		if (newFolderEnabled) {
			builder.setNeutralButton(R.string.create_new_folder, (dialog, which) -> newFolder());
		}
		builder.show();
	}

	private void newFolder() {
		final EditText name = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle(R.string.create_new_folder)
				.setView(name)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					File folder = new File(current, name.getText().toString());
					if (folder.mkdirs()) {
						current = folder;
					}
					show();
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> show())
				.show();
	}
}
