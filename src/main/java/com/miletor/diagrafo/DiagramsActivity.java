/*
 * Shows the diagrams of one folder in a list with an add button as footer; the folder's file name
 * arrives in the "folder" intent extra. Tapping a row, or creating a new diagram, opens
 * DrawingActivity with the folder file name and diagram name as extras and finishes this screen.
 * Back and the home button return to FoldersActivity in the same way. The loaded folder object is
 * handed to DiagramAdapter, so the adapter's actions and new-diagram creation change and save the
 * same object.
 */
package com.miletor.diagrafo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.miletor.diagram.Diagram;
import com.miletor.diagram.Folder;
import com.miletor.diagram.FolderSerializer;

public class DiagramsActivity extends Activity implements AdapterView.OnItemClickListener {

    private Folder folder;
    private ListView listView;
    private DiagramAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.activity_diagrams);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        String fullFileName = getIntent().getStringExtra("folder");

        // The folder is loaded from its file first because the title and the adapter both read it.
        this.folder = FolderSerializer.load(fullFileName);
        this.setTitle(folder.getName());

        this.adapter = new DiagramAdapter(this);
        this.listView = (ListView) this.findViewById(R.id.list);
        this.listView.setOnItemClickListener(this);
        // The footer is added before setAdapter, the order that older platform releases require
        // for ListView footers.
        this.listView.addFooterView(createAddButton());
        this.listView.setAdapter(adapter);

        this.adapter.setData(folder);
    }

    private ImageButton createAddButton() {

        ImageButton addButton = new ImageButton(this);
        addButton.setBackgroundColor(Color.TRANSPARENT);
        addButton.setImageResource(R.drawable.item_add);
        addButton.setOnClickListener(mAddButtonHandler);

        return addButton;
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.activity_files, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consume;

        switch (item.getItemId()) {

            case android.R.id.home:
                goBack();
                consume = true;
                break;

            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }

        return consume;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // The item is read through the ListView, which resolves the position against the adapter
        // it wraps together with the footer.
        Diagram diagram = (Diagram) this.listView.getItemAtPosition(position);
        this.showDiagram(diagram);
    }

    private void showDiagram(Diagram diagram) {

        Intent intent = new Intent(this, DrawingActivity.class);
        intent.putExtra("folder", folder.getFullFileName());
        intent.putExtra("diagram", diagram.getName());

        this.startActivity(intent);

        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing keeps this screen off the back stack, so the new screen gets only the folder
        // file name and the diagram name to work from.
        this.finish();
    }

    private void goBack() {

        Intent intent = new Intent(this, FoldersActivity.class);
        // CLEAR_TOP removes any activities above an existing FoldersActivity in the task instead
        // of stacking another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.startActivity(intent);

        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        this.finish();
    }

    /**
     * Receives the name typed in the add prompt: an empty name gets a toast, a name already in the
     * folder gets a message, and a new name is added, saved and opened.
     */
    private final Dialog.Prompt mNewDiagramHandler = new Dialog.Prompt() {

        public void onConfirmed(String name) {

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(DiagramsActivity.this, R.string.diagram_name_cant_be_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            Diagram d = folder.findDiagram(name);

            if (d != null) {
                Dialog.message(DiagramsActivity.this, R.string.diagram_already_exits).show();
            } else {

                d = new Diagram(name);

                folder.addDiagram(d);
                // A diagram that could not be saved is taken out again and not opened.
                if (!FolderSerializer.save(folder)) {
                    folder.remove(d);
                    Toast.makeText(DiagramsActivity.this, R.string.folder_not_saved, Toast.LENGTH_SHORT).show();
                    return;
                }

                // setData rebuilds the rows from the folder so that the new diagram shows before
                // the screen switches.
                adapter.setData(folder);
                adapter.notifyDataSetChanged();

                showDiagram(d);
            }
        }

        public void onDismiss() {
        }
    };

    private final View.OnClickListener mAddButtonHandler = new View.OnClickListener() {

        public void onClick(View v) {

            String name;

            Activity activity = DiagramsActivity.this;
            String prompt = activity.getResources().getString(R.string.prompt_new_diagram);

            // pick the first free numbered default name, falling back to the plain prompt
            for (int i = 0; ; i++) {

                // The first try is the bare prompt text, and later tries append i + 1, so i = 0,
                // 1, 2 give prompt, "prompt 2" and "prompt 3"; no name ends in 1.
                name = prompt + (i > 0 ? " " + (i + 1) : "");

                // At i = 99 the loop stops and offers the bare prompt even if that name is taken,
                // so a folder holding all 99 defaults gets a duplicate suggestion that onConfirmed
                // then refuses.
                if (i + 1 > 99) {
                    name = prompt;
                    break;
                }

                if (folder.findDiagram(name) == null) {
                    break;
                }
            }

            // The suggested name is only a starting value; mNewDiagramHandler checks whatever the
            // user confirms.
            Dialog popup = Dialog.prompt(activity, name, mNewDiagramHandler);

            popup.show();
        }
    };
}
