/*
 * Backs a list of the diagrams in one folder. setData fills the adapter from that folder, getView
 * binds each row with a preview, name and shape count, and each row's menu button opens a popup to
 * rename or delete that diagram. Both actions change the folder object, save it through
 * FolderSerializer, show a toast when saving fails and then redraw the list. Menu actions work on
 * the folder last given to setData, so setData must run before any of them.
 */
package com.miletor.diagrafo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.miletor.diagrafo.util.Fonts;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.DiagramSerializer;
import com.miletor.diagram.Folder;
import com.miletor.diagram.FolderSerializer;

public class DiagramAdapter extends ArrayAdapter<Diagram> {

    private final LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * Folder last passed to setData; rename and delete look up, change and save this same object.
     */
    private Folder mFolder;

    public DiagramAdapter(Activity activity) {
        super(activity, android.R.layout.simple_list_item_2);

        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces every row with the folder's current diagrams, so a caller that has added a diagram
     * to the folder refreshes the list by calling this again.
     */
    public void setData(Folder folder) {

        clear();
        mFolder = folder;
        addAll(mFolder.getDiagrams());

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Rows are inflated only when no recycled view is given; the holder with the looked-up
        // children is stored as the tag so later binds skip findViewById.
        if (view == null) {

            view = mInflater.inflate(R.layout.diagram_item, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.preview = (ImageView) view.findViewById(R.id.preview);

            holder.name = (TextView) view.findViewById(R.id.name);
            holder.description = (TextView) view.findViewById(R.id.description);
            holder.menu = (Button) view.findViewById(R.id.menu);

            // One listener serves every row; it learns which diagram was tapped from the tag set
            // on the button during each bind.
            holder.menu.setOnClickListener(mOnMenuHandler);

            view.setTag(holder);
        }

        Diagram diagram = getItem(position);
        String name = diagram.getName();
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.name.setTypeface(Fonts.getHandWrittenTypeface(getContext()));

        Bitmap preview = DiagramSerializer.loadSnapshot(diagram, true);
        String format = mActivity.getResources().getString(R.string.diagram_object_count);
        // The shape count fills the format string, for example 3 for a diagram holding three
        // shapes.
        holder.description.setText(String.format(format, diagram.getShapes().size()));
        holder.preview.setImageBitmap(preview);
        holder.name.setText(name);
        holder.menu.setTag(diagram);

        return view;
    }

    private final View.OnClickListener mOnMenuHandler = new View.OnClickListener() {

        public void onClick(View v) {

            // Does nothing unless the tap came from a bound menu button that carries its Diagram
            // as tag.
            if (v.getTag() instanceof Diagram) {

                final Diagram diagram = (Diagram) v.getTag();
                final PopupMenu popup = new PopupMenu(DiagramAdapter.this.getContext(), v);
                popup.getMenuInflater().inflate(R.menu.popup_folder, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        boolean consume = false;

                        switch (item.getItemId()) {

                            case R.id.rename:
                                rename(diagram);
                                consume = true;
                                break;

                            case R.id.delete:
                                delete(diagram);
                                consume = true;
                                break;
                        }

                        // Only rename and delete report the click as handled; any other item
                        // returns false.
                        return consume;
                    }
                });

                popup.show();
            }
        }
    };

    private void rename(final Diagram diagram) {

        Dialog popup = Dialog.prompt(mActivity, diagram.getName(), new Dialog.Prompt() {

            public void onConfirmed(String name) {

                // An empty or null name is refused with a toast, leaving the diagram unchanged.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mActivity, R.string.diagram_name_cant_be_empty, Toast.LENGTH_SHORT).show();
                } else {

                    // A name already used by a diagram in this folder is refused with a message
                    // instead of renaming.
                    Diagram d = mFolder.findDiagram(name);

                    if (d != null) {
                        Dialog.message(mActivity, R.string.diagram_already_exits).show();
                    } else {

                        // The name is set first so the saved folder carries it;
                        // notifyDataSetChanged then redraws the row with the new name.
                        diagram.setName(name);
                        if (!FolderSerializer.save(mFolder))
                            Toast.makeText(mActivity, R.string.folder_not_saved, Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                }
            }

            public void onDismiss() {
            }
        });

        popup.show();
    }

    private void delete(final Diagram diagram) {

        String format = mActivity.getResources().getString(R.string.really_delete_diagram);
        String question = String.format(format, diagram.getName());

        Dialog.question(mActivity, question, new Dialog.YesNo() {

            public void onYes() {

                // The diagram is removed both from this adapter's rows and from the folder before
                // saving, so the row and the saved data drop it together.
                remove(diagram);
                mFolder.remove(diagram);
                if (!FolderSerializer.save(mFolder))
                    Toast.makeText(mActivity, R.string.folder_not_saved, Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }

            public void onNo() {
            }
        });
    }

    private static class ViewHolder {

        public ImageView preview;
        public TextView name;
        public TextView description;
        public Button menu;
    }
}
