/*
 * Shows a dialog where the user picks one of nine drawer spots along the left, bottom and right
 * edges of a watch-shaped chooser. onCreate reads the saved form factor and position from default
 * preferences, and onCreateDialog then uses them to pick the round or square layout and highlight
 * the saved spot. Each tap sends that spot's index to the current node on the "/POSITION" path and
 * recolors every spot, so the highlight follows the latest tap.
 */
package com.drabenix.wearminilauncher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerPositionDialog extends DialogFragment {
    private int position;
    private boolean isRound;
    private View layoutView;

    public static DrawerPositionDialog newInstance() {
        DrawerPositionDialog f = new DrawerPositionDialog();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to true, so the round chooser layout is shown when no form factor has been
        // saved.
        isRound = sp.getBoolean("form_factor", true);
        // Defaults to 1, which highlights the left-middle spot when nothing has been saved.
        position = sp.getInt("position", 1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FrameLayout frameView = new FrameLayout(getActivity());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Drawer position");
        alertDialogBuilder.setView(frameView);


        // Passing frameView as root attaches the chooser to the frame already set as the dialog
        // view, and inflate returns that root, so the lookups below search the inflated children.
        if(!isRound)
            layoutView = View.inflate(getActivity(), R.layout.position_chooser, frameView);
        else
            layoutView = View.inflate(getActivity(), R.layout.position_chooser_round, frameView);

        View leftTop = layoutView.findViewById(R.id.left_top);
        View leftMiddle = layoutView.findViewById(R.id.left_middle);
        View leftBottom = layoutView.findViewById(R.id.left_bottom);
        View rightBottom = layoutView.findViewById(R.id.right_bottom);
        View rightMiddle = layoutView.findViewById(R.id.right_middle);
        View rightTop = layoutView.findViewById(R.id.right_top);
        View bottomLeft = layoutView.findViewById(R.id.bottom_left);
        View bottomMiddle = layoutView.findViewById(R.id.bottom_middle);
        View bottomRight = layoutView.findViewById(R.id.bottom_right);

        // Tags run from the left top down the left side, across the bottom, then up the right
        // side; the switch below and the click listener both rely on these exact strings, so each
        // must stay unique and match its case.
        leftTop.setTag("0");
        leftMiddle.setTag("1");
        leftBottom.setTag("2");
        bottomLeft.setTag("3");
        bottomMiddle.setTag("4");
        bottomRight.setTag("5");
        rightBottom.setTag("6");
        rightMiddle.setTag("7");
        rightTop.setTag("8");

        final ArrayList<View> views = new ArrayList<>();
        views.add(leftTop);
        views.add(leftMiddle);
        views.add(leftBottom);
        views.add(bottomLeft);
        views.add(bottomMiddle);
        views.add(bottomRight);
        views.add(rightBottom);
        views.add(rightMiddle);
        views.add(rightTop);

        // A saved value outside 0 to 8 matches no case, so no spot starts highlighted and all keep
        // their layout backgrounds.
        switch (position) {
            case 0:
                leftTop.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 1:
                leftMiddle.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 2:
                leftBottom.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 3:
                bottomLeft.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 4:
                bottomMiddle.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 5:
                bottomRight.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 6:
                rightBottom.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 7:
                rightMiddle.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 8:
                rightTop.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag string is sent as its bytes, so tapping bottom-middle sends the single
                // character "4" as the message payload.
                WearApiHelperDevice.getInstance()
                        .sendMessage(WearMiniLauncherApplication.getCurrentNode(), "/POSITION",
                                ((String)v.getTag()).getBytes(), null);

                // Matching by tag rather than by view reference marks the tapped spot blue and
                // every other spot light blue; until the first tap, unselected spots keep their
                // layout backgrounds.
                for(View view : views) {
                    if(view.getTag().equals(v.getTag()))
                        view.setBackgroundColor(getResources().getColor(R.color.blue));
                    else
                        view.setBackgroundColor(getResources().getColor(R.color.blue_light));

                }
            }
        };

        leftTop.setOnClickListener(listener);
        leftMiddle.setOnClickListener(listener);
        leftBottom.setOnClickListener(listener);
        bottomLeft.setOnClickListener(listener);
        bottomMiddle.setOnClickListener(listener);
        bottomRight.setOnClickListener(listener);
        rightTop.setOnClickListener(listener);
        rightMiddle.setOnClickListener(listener);
        rightBottom.setOnClickListener(listener);


        // Each tap has already sent its choice, so OK only closes the dialog, and this dialog
        // writes no preference.
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                }
        );


        // show() both builds and displays the dialog, and its return value is the dialog handed
        // back to the fragment.
        return alertDialogBuilder.show();
    }
}
