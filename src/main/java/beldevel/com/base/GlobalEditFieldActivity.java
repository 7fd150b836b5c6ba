/*
 * Base activity that shows the edit-fields layout and, when one of the container's text views is
 * clicked, shows that field's hint in a dialog with an OK button.
 */
package beldevel.com.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import beldevel.com.rundistance.R;

public class GlobalEditFieldActivity extends Activity {

    /**
     * Must be non-null before any click reaches onClickTv; getTvIds()[i] and getLabelHint(i) are
     * paired by index.
     */
    protected EditFieldsContainer container = null;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editfields);

    }

    public void onClickTv(View view) {
        int viewId = view.getId();

        showTextViewHint(viewId);
    }

    private void showTextViewHint(int viewId) {
        int index = getIndex(viewId);
        if(index == -1) return;
        String hint = container.getLabelHint(index);
        // A null or empty hint shows no dialog.
        if(hint == null || "".equals(hint)) return;

        showHintDialog(hint);
    }


    private int getIndex(int viewId) {
        int[] data = container.getTvIds();
        // Linear search that returns the first matching position, or -1 when the view is not in
        // the list.
        for(int i=0; i<data.length; i++) {
            if(data[i] == viewId)
                return i;
        }
        return -1;
    }

    public void showHintDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        // The listener does nothing more; the positive button dismisses the dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }




}
