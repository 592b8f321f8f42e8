/*
 * Lists the audio files in the ".prankdial" folder on external storage, newest first, and lets the
 * user play, rename, delete or share each one. setListAdapter rebuilds the whole list from disk on
 * create, on a new intent and after each rename or delete, so the adapter is replaced rather than
 * updated in place. Each row's listeners capture its position and look the file up in the current
 * adapter's array when clicked. The ad banner is shown and loaded while the user is logged out,
 * and its lifecycle follows the activity's resume, pause and destroy.
 */
package com.TeldeRia.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.TeldeRiaUtil.Activities.PlayUrlPopupActivitySimple;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SavedPranks extends BaseActivityWithSidePanel

		 {
	ListView list;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.saved_pranks);

		list = (ListView) findViewById(R.id.savedpranks_list);
		adView = (AdView) findViewById(R.id.ad);
		setListAdapter();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setListAdapter();
	}

	@Override
	public void loginStateChanged(boolean isLoggedIn) {
		super.loginStateChanged(isLoggedIn);

		// A logged-out user gets the banner made visible and a fresh ad request on every such
		// change; a logged-in user gets it removed from the layout with GONE, so it takes no
		// space.
		if (!prefs.user.isLoggedIn()) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		adView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	public void setListAdapter() {

		// Stays null when storage is unreadable or the folder is missing or not a directory, and
		// listFiles itself returns null on an I/O error.
		File[] files = null;
		File root = Environment.getExternalStorageDirectory();
		if (root.canRead()) {
			File downloadDir = new File(root, ".prankdial/");
			if (downloadDir.exists() && downloadDir.isDirectory()) {
				files = downloadDir.listFiles();
			}
		}
		// Falling back to an empty array keeps the adapter's array non-null, so getCount returns 0
		// and the list shows no rows.
		if (files == null)
			files = new File[0];

		// A new adapter sorts the fresh listing in its constructor, so renamed or deleted files
		// appear correctly without any notify call.
		list.setAdapter(new SavedPranksAdapter(context, files));
	}

	class SavedPranksAdapter extends BaseAdapter implements ListAdapter {

		Context context;
		LayoutInflater inflater;
		File[] files;

		public SavedPranksAdapter(Context context, File[] files) {
			super();
			this.context = context;
			this.files = files;
			// Sorts the array it was given in place, so the caller's array is reordered too.
			this.sortFilesByDate();
			inflater = LayoutInflater.from(context);
		}

		private void sortFilesByDate() {
			Arrays.sort(files, new Comparator<File>() {
				// Descending by modification time: a file modified at 2000 ms returns -1 against
				// one at 1000 ms and comes first; equal times keep their listing order because
				// Arrays.sort on objects is stable.
				public int compare(File f1, File f2) {
					if (f1.lastModified() > f2.lastModified()) {
						return -1;
					} else if (f1.lastModified() < f2.lastModified()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		}

		public int getCount() {
			return files.length;
		}

		public File getItem(int position) {
			return files[position];
		}

		public long getItemId(int position) {
			// Every row reports the same id, so ids cannot tell rows apart.
			return -1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			SavedPrankHolder holder;

			// Child views are looked up and the touch listener attached only when a row is
			// inflated; recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new SavedPrankHolder();
				convertView = inflater.inflate(R.layout.saved_pranks_list_item, null);
				holder.name = ((TextView) convertView.findViewById(R.id.savedprankslistitem_name));
				holder.edit = ((ImageView) convertView.findViewById(R.id.savedprankslistitem_edit));
				holder.delete = ((ImageView) convertView.findViewById(R.id.savedprankslistitem_delete));
				holder.share = ((ImageView) convertView.findViewById(R.id.savedprankslistitem_share));

				// Forward touches on the name to the row so the whole item shows pressed and clicks
				holder.name.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								((View) v.getParent()).setPressed(false);
								((View) v.getParent()).performClick();
								break;
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
								((View) v.getParent()).setPressed(false);
								break;
							default:
								((View) v.getParent()).setPressed(true);
								break;
						}

						// Consuming every event keeps the TextView from handling the gesture
						// itself, so the row click comes from the performClick on ACTION_UP.
						return true;
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (SavedPrankHolder) convertView.getTag();
			}
			// Every ".mp3" in the name is removed, e.g. "call.mp3" shows as "call".
			holder.name.setText(getItem(position).getName().replace(".mp3", ""));

			final int fposition = position;
			// Listeners are set on each bind, not only at inflate, so a recycled row drops the
			// listeners of the position it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final Intent intent = new Intent(context, PlayUrlPopupActivitySimple.class);
					// The player receives the file's absolute path under the "url" extra.
					intent.putExtra("url", getItem(fposition).getAbsolutePath());
					startActivity(intent);
				}
			});

			holder.edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchFileRenameAlert(getItem(fposition));
				}
			});

			holder.delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchFileDeleteAlert(getItem(fposition));
				}
			});

			holder.share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					launchShare(getItem(fposition));
				}
			});

			return convertView;
		}

		class SavedPrankHolder {
			TextView name;
			ImageView delete, edit, share;
		}
	}

	/**
	 * Only the positive button finishes the activity; the dialog has no other action.
	 */
	public void showMessageAndClose(int mesageResID) {
		new AlertDialog.Builder(context).setTitle(R.string.savedpranks_title).setMessage(mesageResID)
				.setPositiveButton(R.string.savedpranks_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}

	private void launchShare(File file) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("audio/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.viewprank_share_title));
		// Gives the chosen receiving app read access to the content URI, which it could not open
		// otherwise.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match a FileProvider declared in the manifest whose paths cover this
		// folder, or getUriForFile throws IllegalArgumentException.
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.SolsaLia", file));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.viewprank_share_pickerlabel)));
	}

	private void launchFileRenameAlert(final File fi) {
		final EditText mEditText;
		mEditText = new EditText(context);
		mEditText.setHint(getText(R.string.savedpranks_rename_hint));

		new AlertDialog.Builder(context).setTitle(getText(R.string.savedpranks_rename_message)).setIcon(R.drawable.selector_ic_edit)
				.setView(mEditText)
				.setNegativeButton(getText(R.string.savedpranks_cancel), new DialogInterface.OnClickListener() {
					// Cancel only dismisses the dialog.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(getText(R.string.savedpranks_rename), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String newName = mEditText.getText().toString();

						// Empty input does nothing and leaves the dialog closed.
						if (!newName.equals("")) {

							// Input without the extension gets it appended, e.g. "joke" becomes
							// "joke.mp3"; "joke.mp3" is kept as is.
							if (!newName.endsWith(".mp3")) {
								newName += ".mp3";
							}

							// The check is an exact, case-sensitive name match against the same
							// folder, so renaming a file to its own name is also refused with the
							// toast.
							File filesInDir[] = fi.getParentFile().listFiles();
							for (int i = 0; i < filesInDir.length; i++)
								if (filesInDir[i].getName().equals(newName)) {
									Toast.makeText(context, R.string.savedpranks_rename_duplicate, Toast.LENGTH_LONG).show();
									return;
								}

							File newFile = new File(fi.getParent(), newName);
							// The boolean result of renameTo is not checked; the list is rebuilt
							// from disk either way, so a rename that did not happen leaves the old
							// name shown.
							fi.renameTo(newFile);
							setListAdapter();
						}
					}
				}).show();
	}

	private void launchFileDeleteAlert(final File fi) {
		new AlertDialog.Builder(context).setTitle(getText(R.string.savedpranks_delete)).setIcon(android.R.drawable.ic_menu_delete)
				.setMessage(getText(R.string.savedpranks_delete_message))
				.setNegativeButton(getText(R.string.savedpranks_cancel), null)
				.setPositiveButton(getText(R.string.savedpranks_delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The list is rebuilt from disk afterwards, so a file that could not be
						// deleted stays in the list.
						fi.delete();
						setListAdapter();
					}
				}).show();

	}
}
