/*
 * Lists the saved prank audio files from the ".prankdial" folder on external storage, newest
 * first, leaving out any file that LoadingPrankManager still reports as loading. setListAdapter
 * builds a fresh adapter from the folder each time it runs: on create, on a new intent and after a
 * delete. Each row can be deleted after a confirmation, shared through a chooser or downloaded
 * through Utilities.downloadAudio. Tapping a row opens the file in an external audio app through a
 * FileProvider URI with read permission granted.
 */
package com.SolsaLia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.LoadingPrankManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SavedPranksActivity extends AppCompatActivity {

    ListView list;
    /**
     * Shown by the ListView in place of rows whenever the adapter is empty.
     */
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_pranks);

        list = (ListView) findViewById(R.id.savedpranks_list);
        empty = (TextView) findViewById(R.id.empty);
        list.setEmptyView(empty);

        final ApplicationSettings settings = new ApplicationSettings(this);
        settings.setDesiredMainTab(1);

        setListAdapter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads the folder so files added since the screen opened are listed.
        super.onNewIntent(intent);

        setListAdapter();
    }

    /**
     * No reload on resume; the list only changes on create, on a new intent or after a delete.
     */
    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setListAdapter() {


        // files stays null when storage is unreadable or the folder is missing, and listFiles also
        // returns null on an I/O error; the empty array below turns all of these into an empty
        // list.
        File[] files = null;

        File root = Environment.getExternalStorageDirectory();
        if (root.canRead()) {
            File prankFolder = new File(root, ".prankdial/");
            if (prankFolder.exists() && prankFolder.isDirectory()) {
                files = prankFolder.listFiles();
            }
        }

        if (files == null) {
            files = new File[0];
        }
        // Only filters out loading files; the date sort happens in the adapter's constructor.
        List<File> listFiles = sortPrankFiles(files);
        list.setAdapter(new SavedPranksAdapter(this, listFiles));
    }

    // Leaves out pranks that are still being downloaded
    private List<File> sortPrankFiles(File[] files) {
        final List<File> listFiles = new ArrayList<>();


        for(File file : files) {
            // The loading key is the file name without ".mp3", so "abc.mp3" is checked as "abc".
            if(!LoadingPrankManager.getInstance().isLoading(file.getName().replace(".mp3", ""))) {
                listFiles.add(file);
            }
        }

        return listFiles;
    }


    /**
     * Backs the ListView with the filtered files; the constructor sorts the given list in place.
     */
    class SavedPranksAdapter extends BaseAdapter implements ListAdapter {

        Context context;
        List<File> listFiles;
        LayoutInflater inflater;

        public SavedPranksAdapter(Context context, List<File> listFiles) {
            this.context = context;
            this.listFiles = listFiles;
            sortFilesByDate();
            inflater = LayoutInflater.from(context);
        }

        // Newest files first
        private void sortFilesByDate() {
            Collections.sort(listFiles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Descending by lastModified, using comparisons rather than subtracting longs;
                    // a file stamped 2000 sorts before one stamped 1000 because compare returns
                    // -1.
                    return (o1.lastModified() > o2.lastModified() ? -1 : (o1.lastModified() < o2.lastModified() ? 1 : 0));
                }
            });
        }

        @Override
        public int getCount() {
            return listFiles.size();
        }

        @Override
        public File getItem(int position) {
            return listFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1, so the list has no stable item ids.
            return -1;
        }

        /**
         * Caches a row's views in the view's tag, so recycled rows skip findViewById.
         */
        class SavedPrankHolder {
            TextView name;
            ImageView delete;
            ImageView share;
            ImageView download;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SavedPrankHolder holder;
            if (convertView == null) {
                holder = new SavedPrankHolder();
                convertView = inflater.inflate(R.layout.list_item_saved_pranks, null);
                holder.name = (TextView)convertView.findViewById(R.id.savedprankslistitem_name);
                holder.delete = (ImageView)convertView.findViewById(R.id.savedprankslistitem_delete);
                holder.share = (ImageView)convertView.findViewById(R.id.savedprankslistitem_share);
                holder.download = (ImageView)convertView.findViewById(R.id.savedprankslistitem_download);
                // Passes touches on the name through to the row
                holder.name.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // ACTION_UP releases the row and clicks it, so a tap on the name opens the
                        // file. CANCEL falls through to OUTSIDE and only releases, and other
                        // actions such as DOWN keep the row pressed. Returning true consumes every
                        // event on the name.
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
                        return true;
                    }
                });
                convertView.setTag(holder);
            }
            else {
                holder = (SavedPrankHolder)convertView.getTag();
            }

            // The shown name drops ".mp3", matching the key used when filtering loading files.
            holder.name.setText(getItem(position).getName().replace(".mp3", ""));
            final int fposition = position;
            // The listeners are set again on every bind, because a recycled row would otherwise
            // act on the position it last showed.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchFileDeleteAlert(getItem(fposition));
                }
            });
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchShare(getItem(fposition));
                }
            });
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utilities.downloadAudio(getApplicationContext(), getItem(fposition).getAbsolutePath());
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        File videoFile = new File(getItem(fposition).getAbsolutePath());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        // getUriForFile throws if the file is outside the provider's configured
                        // paths; here that is caught below and only logged.
                        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),"com.SolsaLia", videoFile);
                        intent.setDataAndType(photoURI, "audio/*");

                        // The read grant lets the receiving app open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, photoURI);

                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("PLAYEXTERNALMP3", "Looks like something went wrong playing mp3: " + e.getMessage());
                    }
                }
            });
            return convertView;
        }

    }

    private void launchShare(File file) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("audio/*");


        // Builds the same FileProvider URI as playback, but without a try block around it.
        Uri photoURI = FileProvider.getUriForFile(this,"com.SolsaLia", file);


        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);


        startActivity(Intent.createChooser(sharingIntent, "Share your Reaction!"));

    }

    private void launchFileDeleteAlert(final File fi) {
        new AlertDialog.Builder(this)
                .setTitle("Delete Prank")
                .setIcon(android.R.drawable.ic_menu_delete)
                .setMessage("Are you sure you want to delete this prank?")
                .setNegativeButton(getText(R.string.button_cancel), null)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After deleting the file, the whole adapter is rebuilt from the folder
                        // rather than removing just one row.
                        fi.delete();
                        setListAdapter();
                    }
                })
                .show();
    }
}
