/*
 * Swaps the fragment shown in a container view of a support FragmentActivity, with or without a
 * way back through the Back button.
 */
package com.dalbevik.egc.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {
    public static void changeFragmentWithoutBackStack(FragmentActivity context, Fragment fragment, int id) {
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes the fragments already in container id and adds the new one; commit
        // schedules the change rather than running it at once.
        fragmentTransaction.replace(id, fragment)
                .commit();
    }

    public static void changeFragmentWithBackStack(FragmentActivity context, Fragment fragment, int id) {
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Records the transaction with a null name, so pressing Back reverses it and shows the
        // previous fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(id, fragment)
                .commit();
    }
}
