/*
 * Shows a list of strings passed in by intent and returns a result to the caller in one of two
 * modes. In selection mode a tap toggles selection, single or multiple, and a long tap shows a
 * distance read from the item's log file. OK returns the selected texts and cancel returns an
 * empty array. In meta mode a long tap opens a dialog to edit an item's description, and every way
 * out returns all texts with their descriptions by position.
 */
package beldevel.com.supact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import beldevel.com.base.GPSData;
import beldevel.com.base.GPSLogReader;
import beldevel.com.rundistance.R;

import java.util.ArrayList;
import java.util.List;

public class CustomListViewActivity extends AppCompatActivity {
    private ListView listView = null;
    private CustomListAdapter adapter = null;
    private List<CustomListObject> itemsList = new ArrayList<>(); // to make sure not NULL
    /**
     * True unless the caller asks for multi-select; only swapSelection reads it.
     */
    private boolean isSingleSelection = true;
    private boolean showMetaInfo = false;
    /**
     * Row whose description is being edited, or -1 when no edit is pending; the dialog's OK
     * handler checks it before writing.
     */
    private int listPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_list_view);

        // Must run before the adapter is built, because it fills itemsList and sets showMetaInfo,
        // which the adapter keeps from construction.
        parseIntent();

        if( showMetaInfo ) {
            // disable and hide the cancel button
            Button btnCancel = findViewById( R.id.buttonCancel );
            // In meta mode back and OK both return the edited descriptions, so the cancel button
            // is disabled and hidden.
            btnCancel.setEnabled( false );
            btnCancel.setVisibility( View.INVISIBLE );
        }

        adapter = new CustomListAdapter( this
                                       , itemsList
                                       , showMetaInfo );

        listView = findViewById( R.id.list );
        listView.setAdapter( adapter );

        initListViewListeners();

        return;
    }

    private void parseIntent() {
        Bundle extras = getIntent().getExtras();

        String[] contentArr = null;
        String[] contentMetaArr = null;
        String[] fullFileNameArr = null;

        if( extras != null ) {
            // A missing key reads as false, which gives selection mode.
            showMetaInfo = extras.getBoolean( "keyshowmetainfo" );

            contentArr = extras.getStringArray( "keycontent" );
            contentMetaArr = extras.getStringArray( "keycontentmeta" );
            fullFileNameArr = extras.getStringArray( "keyfullfilenames" );
            // Without a content array the list stays empty.
            if( contentArr != null ) {
                for( int i = 0; i < contentArr.length; i++ ) {
                    String content = contentArr[ i ];
                    String contentMeta = "";

                    String fullFileName = null;

                    // these are optional not always provided
                    if( ( contentMetaArr != null ) && ( contentMetaArr.length > i ) ) {
                        contentMeta = contentMetaArr[ i ];
                    }
                    if( ( fullFileNameArr != null ) && ( fullFileNameArr.length > i ) ) {
                        fullFileName = fullFileNameArr[ i ];
                    }

                    CustomListObject coListObj = new CustomListObject( content
                                                                     , contentMeta
                                                                     , fullFileName );
                    itemsList.add( coListObj );
                }
            }

            // set correct title to the list activity
            String titleText = extras.getString( "keytitle" );
            if( titleText != null ) {
                TextView textViewTitle = findViewById( R.id.textViewTitle );
                textViewTitle.setText( titleText );
            }

            // single selection unless multi select is requested
            isSingleSelection = !extras.getBoolean( "keymultiselect" );
        }

        return;
    }

    private void initListViewListeners() {
        // listening to single list item on click
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // In meta mode a tap does nothing; only a long tap starts an edit.
                if( showMetaInfo ) {
                    return;
                }
                swapSelection( position );

                adapter.notifyDataSetChanged();
            }
        } );

        listView.setOnItemLongClickListener(
            new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
                    // In selection mode a long tap shows file info instead of editing, and
                    // returning true keeps it from also counting as a tap.
                    if( !showMetaInfo ) {
                        showToastLogFileInfo( position );
                        return true;
                    }

                    listPosition = position;
                    String initialString = itemsList.get( position ).getTextMeta();
                    if( initialString == null ) {
                        initialString = "";
                    }
                    getInput( initialString );
                    // builder.show returns at once, so the edited text is stored and refreshed
                    // later by the dialog's OK handler.
                    adapter.notifyDataSetChanged();

                    return true;
                }
            }
        );

    }

    private void showToastLogFileInfo( int position ) {
        CustomListObject listObj = itemsList.get( position );
        String logInfoString = listObj.getFileInfo();
        // The text is cached on the item after it is first built, so each item's file is read at
        // most once.
        if( logInfoString != null ) {
            // we already have it calculated so out with it
            Toast.makeText(getApplicationContext(), logInfoString, Toast.LENGTH_SHORT).show();
            return;
        }

        // force calculation by opening the file
        String fullFileName = listObj.getFullFileName();
        GPSLogReader gpsLogReader = new GPSLogReader( fullFileName );
        GPSData lastPos = gpsLogReader.get( gpsLogReader.size() - 1 );
        // A null entry returns without caching anything, so the next long tap reads the file
        // again.
        if( lastPos == null ) {
            return; // nothing to do, nothing 2 display
        }

        // ok now we have a lastPos to display 2 screen
        String roundedDistance = String.valueOf(Math.round( lastPos.realDistance ) );
        logInfoString = "Distance: " + roundedDistance + " m";
        listObj.setFileInfo( logInfoString );

        Toast.makeText( getApplicationContext()
                      , logInfoString
                      , Toast.LENGTH_SHORT ).show();

        return;
    }

    private void swapSelection( int position ) {
        boolean isSelected = itemsList.get( position ).isSelected();
        // Selecting an unselected item in single mode first clears all others. Every other case
        // just flips the item, so in single mode a tap on the selected item deselects it and
        // leaves nothing selected.
        if( !( isSelected ) && ( isSingleSelection ) ) {
            // single selection: deselect all others and select this one
            for( CustomListObject listObj : itemsList ) {
                listObj.setSelected( false );
            }

            itemsList.get( position ).setSelected( true );
        } else  {
            // multi selection ( on and off )
            itemsList.get( position ).setSelected( !( isSelected ) );
        }

        return;
    }

    /** on clicks **/
    @Override
    public void onBackPressed() {
        // Back counts as cancel in selection mode but as OK in meta mode, so edited descriptions
        // are returned either way.
        if( !showMetaInfo ) {
            setAnswerCancel();
        } else {
            setAnswerOk();
        }

        // The result is set first so it is delivered when the activity finishes.
        super.onBackPressed();
        return;
    }

    public void onButtonCancelClick( View view ) {
        setAnswerCancel();
        finish();

        return;
    }

    public void onButtonOkClick( View view ) {
        setAnswerOk();
        finish();

        return;
    }

    /**
     * Texts of the selected items in list order, or an empty array when nothing is selected.
     */
    private String[] getSelectedItems() {
        List<String> strMultipleSelectedItems = new ArrayList<>();

        for( CustomListObject listObj : itemsList ) {
            if( listObj.isSelected() ) {
                strMultipleSelectedItems.add( listObj.getTextContent() );
            }
        }

        String[] strSelectedItems = new String[strMultipleSelectedItems.size()];
        for( int i = 0; i < strMultipleSelectedItems.size(); i++ ) {
            strSelectedItems[ i ] = strMultipleSelectedItems.get( i );
        }

        return strSelectedItems;
    }

    private String[] getAllItems() {
        List<String> strAllItems = new ArrayList<>();

        for( CustomListObject listObj : itemsList ) {
            strAllItems.add( listObj.getTextContent() );
        }

        // dimension a String array to ship data
        String[] strItems = new String[strAllItems.size()];
        for( int i = 0; i < strAllItems.size(); i++ ) {
            strItems[ i ] = strAllItems.get( i );
        }

        return strItems;
    }

    /**
     * Has the same order as getAllItems, so the caller pairs texts with descriptions by index.
     */
    private String[] getAllItemsMetaInfo() {
        List<String> strAllItemsMetaInfo = new ArrayList<>();

        for( CustomListObject listObj : itemsList ) {
            strAllItemsMetaInfo.add( listObj.getTextMeta() );
        }

        String[] strItemsMetaInfo = new String[strAllItemsMetaInfo.size()];
        for( int i = 0; i < strAllItemsMetaInfo.size(); i++ ) {
            strItemsMetaInfo[ i ] = strAllItemsMetaInfo.get( i );
        }

        return strItemsMetaInfo;
    }

    private void setAnswerOk() {
        Intent returnIntent = new Intent();

        if( !showMetaInfo ) {
            returnIntent.putExtra( "keycontent", getSelectedItems() );
        } else {
            returnIntent.putExtra( "keycontent", getAllItems() );
            returnIntent.putExtra( "keycontentmeta", getAllItemsMetaInfo() );
        }

        setResult( RESULT_OK, returnIntent );

        return;
    }

    private void setAnswerCancel() {
        Intent returnIntent = new Intent();

        if( !showMetaInfo ) {
            // An empty array rather than no extra, so the caller always finds keycontent.
            String[] noItems = new String[ 0 ];
            returnIntent.putExtra( "keycontent", noItems );
        } else {
            returnIntent.putExtra( "keycontent", getAllItems() );
            returnIntent.putExtra( "keycontentmeta", getAllItemsMetaInfo() );
        }

        setResult( RESULT_CANCELED, returnIntent );

        return;
    }

    private void getInput( String initialString ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "Set Logfile description" );
        // Records which row this dialog edits, so the OK handler writes only if listPosition still
        // names that row. A newer long tap or an earlier OK changes listPosition, and then this
        // dialog cannot write to the wrong item.
        final int thePosition = listPosition;

        final EditText input = new EditText( this );

        input.setInputType( InputType.TYPE_CLASS_TEXT );
        // Descriptions are capped at 40 characters.
        input.setFilters( new InputFilter[] {
                              new InputFilter.LengthFilter( 40 )
                          } );
        input.setText( initialString );

        builder.setView( input );

        builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                if( ( listPosition != -1 )
                    &&
                    ( thePosition == listPosition ) ) {
                    // we still have the same listPosition
                    String stringSet = input.getText().toString();
                    itemsList.get( listPosition ).setTextMeta( stringSet );
                    adapter.notifyDataSetChanged();

                    // Clears the pending edit, so an OK from any other open dialog writes nothing.
                    listPosition = -1;
                }
            }
        } );

        builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // Cancel leaves listPosition as it is; the next long tap overwrites it.
                dialog.cancel();
            }
        } );

        builder.show();

        return;
    }
}
