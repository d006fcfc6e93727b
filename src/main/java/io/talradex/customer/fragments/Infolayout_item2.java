/*
 * A fragment made through newInstance, which stores one message string in its arguments Bundle.
 * onCreateView reads that string back, inflates its layout without attaching it to the container,
 * looks up two floating action buttons and returns the view.
 */
package io.talradex.customer.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.talradex.customer.R;

public class Infolayout_item2 extends Fragment {


    /**
     * Bundle key under which newInstance stores the message and onCreateView reads it back.
     */
    public static final String EXTRA_MESSAGE="EXTRA_MESSAGE";

    public Infolayout_item2() {
        // Required empty public constructor
    }


    /**
     * Build instances here rather than through the constructor so the message is in the arguments
     * Bundle, which the framework keeps when it recreates the fragment.
     */
    public static final Infolayout_item2 newInstance(String message)
    {
        Infolayout_item2 f = new Infolayout_item2();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments() returns null unless the fragment was created through newInstance, so this
        // line needs that factory to have been used.
        String message = getArguments().getString(EXTRA_MESSAGE);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.infolayout_item2, container, false);

        FloatingActionButton fab1= (FloatingActionButton) rootView.findViewById(R.id.fab1);
        FloatingActionButton fab2= (FloatingActionButton) rootView.findViewById(R.id.fab2);

        return rootView;
    }

}
