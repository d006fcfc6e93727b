/*
 * Collects a star rating and a comment and, on confirm, sends them with a session id through
 * Rating_Task. The back key and the task's completion both go to move_to_demand. type and
 * session_id are static and must be set by other code before the screen is used.
 */
package io.talradex.customer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Rating_Task;
import io.talradex.customer.models.States;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class Ratings extends Fragment implements View.OnClickListener,Utils.OnTaskCompleted {

    RatingBar ratingBar;
    EditText comment;
    /**
     * Static and shared. session_id is used only when the state is neither SPOT_REQUESTED nor
     * METER_STARTED, and it stays "" unless set.
     */
    public static String type,session_id="";
    private Button bConfirmRating;
    public Ratings() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v=inflater.inflate(R.layout.fragment_ratings, container, false);
        ratingBar=(RatingBar) v.findViewById(R.id.ratingBar);
        comment=(EditText) v.findViewById(R.id.input_comment);
        bConfirmRating=(Button) v.findViewById(R.id.bConfirmRating);
        bConfirmRating.setOnClickListener(this);

        // The view must be focusable and focused to receive key events, so the back key reaches
        // the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {

                    move_to_demand();

                    // Returning true consumes the back key, so the default back handling does not
                    // run.
                    return true;
                }
                return false;
            }
        } );



        return v;
    }

    public void move_to_demand()
    {

    }



    @Override
    public void onClick(View v) {
        // While the state is SPOT_REQUESTED or METER_STARTED, the session id comes from
        // request_spot, otherwise from the static session_id. The rating float is sent as text,
        // e.g. 4 stars gives "4.0", and 10 is the task id.
        new Rating_Task(getActivity(),this,10).execute(type, (Constant.state==States.SPOT_REQUESTED || Constant.state==States.METER_STARTED)?Constant.request_spot.getSession_id():session_id,""+ratingBar.getRating(),comment.getText().toString());
    }


    @Override
    public void onTaskCompleted(String response) {

        move_to_demand();
    }
}
