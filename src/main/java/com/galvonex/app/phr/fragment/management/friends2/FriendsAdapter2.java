/*
 * Reuses FriendsAdapter for the family member list and changes only which info page a row opens.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.fragment.management.friends.FriendsAdapter;

import app.family.FamilyMember;

import java.util.ArrayList;

/**
 * The family member list of FriendsFragment2. Its rows open FriendsHealthInfoFragment2.
 */
public class FriendsAdapter2 extends FriendsAdapter {

    public FriendsAdapter2(Context context, ArrayList<FamilyMember> allItems) {
        super(context, allItems);
    }

    @Override
    protected Fragment newInfoFragment() {
        // A new instance is returned on each call, so no page is shared between rows.
        return new FriendsHealthInfoFragment2();
    }
}
