/*
 * Shows an invite screen whose single layout, when tapped, opens a share chooser with an invite
 * message. The tap handler asks the PackageManager for every activity that accepts a plain-text
 * ACTION_SEND. It keeps only a fixed set of package names plus any whose name contains mms or
 * messaging, and wraps each kept one in a LabeledIntent aimed at that exact component. The first
 * kept intent becomes the chooser's base and the rest are added as initial intents. The toolbar
 * and the tap listener are set up in onActivityCreated, once the host activity exists.
 */
package com.app.trueflutter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class InviteFriends extends Fragment implements View.OnClickListener{
   LinearLayout invite_friendLay;
    String TAG = "InviteFriends";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the returned view itself.
        View V = inflater.inflate(R.layout.invite_friends, container, false);

        Log.i(TAG, "InviteFriends: onCreateView");

        // Kept in a field because the click listener is attached later, in onActivityCreated.
        invite_friendLay=(LinearLayout)V.findViewById(R.id.invite_friendLay);


        return V;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainScreenActivity.setToolBar(getActivity(), "invitefriends");



        invite_friendLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.invite_friendLay) {
            // The message and link are joined with one space. The same string goes into EXTRA_TEXT
            // for every target.
            String inviteText = getString(R.string.invite_message)+ " " + "http://onelink.to/abcy7c";

            final PackageManager packageManager = getContext().getPackageManager();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // This lists every activity on the device that can take a text/plain ACTION_SEND. If
            // none pass the filter below, the early return further down stops the share.
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(emailIntent, 0);
            Log.v("FFFWWw", "resInfo=" + resInfo.toString());
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            List<String> intentAddList = new ArrayList<String>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Repackage each supported share target in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;


                // Packages whose name contains android.email are dropped before the allow list is
                // checked.
                if (!packageName.contains("android.email")) {
                    if (packageName.equals("com.google.android.gm")
                            || packageName.equals("com.facebook.orca")
                            || packageName.equals("com.whatsapp") ||
                            packageName.contains("mms") ||
                            packageName.contains("messaging")) {
                        Intent intent = new Intent();
                        // Setting the component makes each intent explicit, so picking it opens
                        // that one activity directly instead of another picker.
                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // Every branch puts the same inviteText in EXTRA_TEXT. Only this first
                        // package also gets a subject, from email_sub.
                        if (packageName.contains("com.google.android.gm")) {

                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_sub));
                            intent.putExtra(Intent.EXTRA_TEXT, inviteText);

                        } else if (packageName.contains("facebook")) {
                            intent.putExtra(Intent.EXTRA_TEXT, inviteText);

                        } else if (packageName.contains("whatsapp")) {
                            intent.putExtra(Intent.EXTRA_TEXT, inviteText);

                        } else if (packageName.contains("android.mms") ||
                                packageName.contains("messaging")) {
                            intent.putExtra(Intent.EXTRA_TEXT, inviteText);

                        } else if (packageName.contains("com.google.android.gm")) {
                            intent.putExtra(Intent.EXTRA_TEXT, inviteText);
                        }

                        // The app's own label and icon go with each intent so the chooser can show
                        // them. The package name is given as the source package the icon resource
                        // is loaded from.
                        intentList.add(new LabeledIntent(intent, packageName,
                                ri.loadLabel(packageManager), ri.icon));

                    }
                }

            }

            // With fewer than four targets, this block works out which preferred apps have no
            // entry and adds their display names to intentAddList.
            if (intentList.size() < 4) {


                int whatsapp_f = 0;
                int gmailapp_f = 0;
                int mmsapp_f = 0;
                int msnger_f = 0;


                // Note which of the preferred apps are missing from the share targets
                for (int l = 0; l < intentList.size(); l++) {
                    // The label is the LabeledIntent's string form, so the checks below are
                    // substring matches against that text.
                    String label = String.valueOf(intentList.get(l));

                    // Each flag starts at 0, becomes 1 when an entry lacks the package, and
                    // becomes 2 once any entry has it. Since 2 is never cleared, a flag ends at 2
                    // exactly when some entry matched. For example, with two entries where only
                    // the second has the package, the flag goes 0, then 1, then 2.
                    if (!label.contains("com.whatsapp")) {
                        if (whatsapp_f == 0)
                            whatsapp_f = 1;
                    } else if (label.contains("com.whatsapp")) {
                        whatsapp_f = 2;
                    }


                    if (!label.contains("com.google.android.gm")) {
                        if (gmailapp_f == 0)
                            gmailapp_f = 1;
                    } else if (label.contains("com.google.android.gm")) {
                        gmailapp_f = 2;

                    }
                    // The message-app flag reaches 2 only when a single entry's text contains both
                    // android.mms and messaging.
                    if (label.contains("android.mms")
                            && label.contains("messaging")) {
                        if (label.contains("android.mms") ||
                                label.contains("messaging"))
                            mmsapp_f = 2;

                    } else if (mmsapp_f == 0) {
                        mmsapp_f = 1;
                    }

                    if (!label.contains("com.facebook.orca")) {
                        if (msnger_f == 0)
                            msnger_f = 1;
                    } else if (label.contains("com.facebook.orca")) {
                        msnger_f = 2;

                    }

                }
                // Any flag not at 2 adds that app's name. This includes a flag still at 0, which
                // happens when intentList is empty.
                if (whatsapp_f != 2) {
                    intentAddList.add("WahtsApp");
                }
                if (gmailapp_f != 2) {
                    intentAddList.add("Gmail");
                }

                if (mmsapp_f != 2) {
                    intentAddList.add("Message App");
                }
                if (msnger_f != 2) {
                    intentAddList.add("Messenger");

                }


            }

            // remove(0) below would throw on an empty list, so nothing is opened when no target
            // passed the filter.
            if (intentList.isEmpty()) {
                return;
            }

            // The first target becomes the chooser's base intent and the rest go in
            // EXTRA_INITIAL_INTENTS. remove(0) keeps the first from being listed twice.
            Intent openInChooser = Intent.createChooser(intentList.remove(0), "Share");
            // The remaining intents are passed as a Parcelable array, the type
            // EXTRA_INITIAL_INTENTS is read as.
            openInChooser.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toArray(new Parcelable[0]));
            Log.v("FFFF","dddd="+openInChooser.getExtras());

            startActivity(openInChooser);

        }
    }
}
