/*
 * Shows the mp4 clips in the app's storage directory as a grid, and lets the user open one for
 * sharing or select several and delete them. onCreate builds a list of Setting items, each with a
 * file's absolute path as its label and its enabled flag marking selection, and passes the list to
 * a PhotoGridAdapter. The selectionMode flag, read by both grid listeners and by onClick, decides
 * whether a tap toggles an item or starts ShareActivity. Long press, EDIT/CANCEL, DONE and DELETE
 * switch the mode and update the toolbar and adapter together, then invalidate the adapter so the
 * grid redraws.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenrivan.live.moving.motion.photo.App;
import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.adapter.PhotoGridAdapter;
import zenrivan.live.moving.motion.photo.editing.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * This class provides the UI which enables the user to delete/edit/view
 * clips that are displayed in the grid.
 */
public class GalleryActivity extends Activity
    implements View.OnClickListener
{
    private File galleryDir;
    private GridView gridView;
    private LinearLayout editLayout;
    private LinearLayout doneLayout;
    private LinearLayout deleteLayout;
    private LinearLayout backLayout;
    private RelativeLayout toolBar;
    /**
     * Grid positions passed to the listeners index straight into this list, so entries must only
     * be removed in step with the adapter refresh.
     */
    private ArrayList<Setting> items;
    private int selectedPosition;
    private PhotoGridAdapter adapter;
    /**
     * Starts false, so the first tap on a clip opens it rather than selecting it.
     */
    private boolean selectionMode = false;
    private TextView editText;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/FunctionPro-Medium.otf");

        // UI related
        TextView vTitle = findViewById(R.id.tv_title);
        vTitle.setTypeface(typeFace);
        TextView vDone = findViewById(R.id.tv_done);
        vDone.setTypeface(typeFace);
        TextView vDelete = findViewById(R.id.tv_delete);
        vDelete.setTypeface(typeFace);
        TextView vBack = findViewById(R.id.tv_back);
        vBack.setTypeface(typeFace);
        editText = findViewById(R.id.tv_edit);
        editText.setTypeface(typeFace);
        // This label switches between "EDIT" and "CANCEL" each time selectionMode changes, so it
        // always shows the action that leaves the current mode.
        editText.setText("EDIT");

        backLayout = findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);
        deleteLayout = findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener(this);
        doneLayout = findViewById(R.id.ll_done);
        doneLayout.setOnClickListener(this);
        editLayout = findViewById(R.id.ll_edit);
        editLayout.setOnClickListener(this);

        toolBar = findViewById(R.id.rl_tool_bar);
        // In the starting state the toolbar is GONE and takes no space, while done and delete are
        // INVISIBLE and still keep their space in the layout.
        toolBar.setVisibility(View.GONE);
        doneLayout.setVisibility(View.INVISIBLE);
        deleteLayout.setVisibility(View.INVISIBLE);

        // load the mp4 files from the storage directory, newest first
        galleryDir = App.getStorageDir();
        items = new ArrayList<Setting>();

        // If the storage directory does not exist or cannot be listed, items stays empty and the
        // grid shows nothing.
        if (galleryDir.isDirectory())
        {
            File[] files = galleryDir.listFiles();
            // listFiles returns null on an I/O error, even for a directory; the empty array keeps
            // the sort and the loop from throwing.
            if (files == null) files = new File[0];
            // All files are sorted before the filter runs, so the kept mp4 entries stay in
            // newest-first order.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for(int index = 0; index < files.length; index++)
            {
                Setting setting = new Setting();
                // The check is case-sensitive and needs no dot: "clip.mp4" and "xmp4" pass, but
                // "clip.MP4" does not. A Setting is built for every file, but only one that passes
                // is added.
                if(files[index].getAbsolutePath().endsWith("mp4")) {

                    setting.setLabel(files[index].getAbsolutePath());
                    items.add(setting);
                }
            }
        }

        gridView = findViewById(R.id.gridview);
        adapter = new PhotoGridAdapter(this, items, this);
        gridView.setAdapter(adapter);

        // set click handlers
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press while already selecting is consumed without toggling anything, and
                // returning true stops the item click listener from also firing for the same
                // press.
                if (selectionMode)
                    return true;
                selectionMode = true;
                doneLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                editText.setText("CANCEL");

                adapter.setSelectMode(selectionMode);
                // Flipping the pressed item's flag means one long press both enters selection mode
                // and selects that clip, provided the clip started unselected.
                items.get(position).setEnabled(!items.get(position).isEnabled());
                adapter.notifyDataSetInvalidated();
                toolBar.setVisibility(View.VISIBLE);
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Written on every tap, but read only inside this handler.
                selectedPosition = position;

                if(selectionMode) {
                    items.get(selectedPosition).setEnabled(!items.get(selectedPosition).isEnabled());
                    adapter.notifyDataSetInvalidated();
                }else{

                    Intent intent = new Intent(
                                    MainActivity.getInstance(),
                                    ShareActivity.class);
                    intent.putExtra(
                            "share_path",
                            items.get(selectedPosition).getLabel());
                    intent.putExtra(
                            "parent_activity",
                            "1");

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch(v.getId())
        {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_edit:
                selectionMode = !selectionMode;

                // Leaving the mode here resets only the UI and the adapter; the items' enabled
                // flags keep their values, as they also do with DONE below.
                if (selectionMode) {
                    doneLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    adapter.setSelectMode(selectionMode);
                    adapter.notifyDataSetInvalidated();
                    toolBar.setVisibility(View.VISIBLE);
                    editText.setText("CANCEL");
                } else {
                    doneLayout.setVisibility(View.INVISIBLE);
                    deleteLayout.setVisibility(View.INVISIBLE);
                    adapter.setSelectMode(selectionMode);
                    adapter.notifyDataSetInvalidated();
                    toolBar.setVisibility(View.GONE);
                    editText.setText("EDIT");
                }
                break;
            case R.id.ll_done:
                selectionMode = false;
                doneLayout.setVisibility(View.INVISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                adapter.setSelectMode(selectionMode);
                adapter.notifyDataSetInvalidated();
                toolBar.setVisibility(View.GONE);
                editText.setText("EDIT");
                break;
            case R.id.ll_delete:
                // The delete button removes every item whose enabled flag is set and whose file it
                // deletes, then leaves selection mode.
                for(int index = 0; index < items.size(); index ++){

                    if(items.get(index).isEnabled()) {
                        File file = new File(items.get(index).getLabel());

                        if (!file.delete()) continue;
                        // The media scan is requested only once the file has actually been
                        // removed.
                        MainActivity.scanMediaFile(file, MainActivity.getInstance());
                        items.remove(index);
                        index--;
                    }
                }
                // This is the same reset as DONE, and the flags of the remaining items are not
                // cleared.
                selectionMode = false;
                doneLayout.setVisibility(View.INVISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                adapter.setSelectMode(selectionMode);
                adapter.notifyDataSetInvalidated();
                toolBar.setVisibility(View.GONE);
                editText.setText("EDIT");
                break;
            default:
                break;
        }
    }
}
