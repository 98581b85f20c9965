package com.dalbevik.egc.fragments;

/**
 * The Contact Us page under the other name that DashboardActivity's back handling knows it by.
 */
public class ContactUsFragment extends ContactUsStaticFragment {
}
