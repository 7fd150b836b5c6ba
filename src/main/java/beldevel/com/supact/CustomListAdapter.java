/*
 * Builds each row of the list screen from a CustomListObject, showing its main text, a meta line
 * and an icon. With showMetaInfo off, the icon marks whether the item is selected and the meta
 * line shows the stored text. With it on, the meta line doubles as an edit prompt and the icon
 * stays empty. The adapter works on the same list object the caller passes in, so changes to those
 * objects appear once the caller calls notifyDataSetChanged.
 */
package beldevel.com.supact;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beldevel.com.rundistance.R;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends ArrayAdapter<CustomListObject> {
    /**
     * Prompt shown in the meta line when a description is blank, in meta mode only; it is used for
     * display and is never written back to the object.
     */
    private static final String EMPTY = "long click for description edit";

    private final Activity context;
    private List<CustomListObject> itemsList = new ArrayList<>();
    private boolean showMetaInfo = false;

    public CustomListAdapter( Activity context
                            , List<CustomListObject> itemsList ) {

        super( context, R.layout.custom_list_single, itemsList );
        this.context = context;
        this.itemsList = itemsList;

        return;
    }

    public CustomListAdapter( Activity context
                            , List<CustomListObject> itemsList
                            , boolean showMetaInfo ) {

        super( context, R.layout.custom_list_single, itemsList );
        this.context = context;
        this.itemsList = itemsList;
        this.showMetaInfo = showMetaInfo;

        return;
    }

    @Override
    public View getView( int position, View view, ViewGroup parent ) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // row always shows the object's current state.
        View rowView = inflater.inflate( R.layout.custom_list_single, null, true );

        // this code gets references to objects in the layout.xml file
        // you should call all the .find..( of the rowView)
        TextView txtTitle = rowView.findViewById( R.id.customListText );
        TextView txtMeta = rowView.findViewById( R.id.customListTextMeta );
        ImageView imageView = rowView.findViewById( R.id.customListImage);

        CustomListObject customListObject = itemsList.get( position );
        txtTitle.setText( customListObject.getTextContent() );

        String textMetaInfo = customListObject.getTextMeta();
        // A null description would otherwise reach setText and the comparisons below.
        if( textMetaInfo == null ) {
            textMetaInfo = ""; // make sure the string initializaded
        }
        txtMeta.setText( textMetaInfo );

        if( showMetaInfo ) {
            // this is a modification dialog
            // where we ask the client to
            // fill in his own info
            String editText = textMetaInfo;
            // A blank description and one that already equals the prompt both show the prompt,
            // e.g. "" is displayed as "long click for description edit".
            if( ( ( "".equals( textMetaInfo ) )
                  ||
                 ( EMPTY.equals( textMetaInfo ) ) ) ) {
                editText = EMPTY;
            }
            txtMeta.setText( editText );
        }

        if( showMetaInfo ) {
            // no icons needed in this sense
            imageView.setImageResource( R.drawable.empty );
        } else {
            int drawableResource = ( customListObject.isSelected() ) ? R.drawable.selected
                                                                     : R.drawable.empty;
            imageView.setImageResource( drawableResource );
        }

        return rowView;
    }
}
