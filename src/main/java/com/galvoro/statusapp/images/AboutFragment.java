/*
 * Shows an About dialog without a title bar. onCreateView inflates the layout, fills the version
 * line from the package manager and sets fixed texts. It also loads the developer icon with Glide
 * and wires a close button that dismisses the dialog and a contact button that opens an email
 * chooser. The package lookup needs the fragment to be attached to an activity; when it is not,
 * view creation throws NullPointerException.
 */
package com.galvoro.statusapp.images;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.galvoro.statusapp.R;

import java.util.HashMap;

public final class AboutFragment extends DialogFragment {
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null)
            hashMap.clear();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The dialog has no title area.
        this.setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            View view = layoutInflater.inflate(R.layout.fragment_about_dialog, viewGroup, false);
            TextView textView = view.findViewById(R.id.about_fragment_app_name_version);
            // The version is appended to this prefix, so a versionName of 2.1 gives "Status App
            // V2.1".
            StringBuilder stringBuilder = (new StringBuilder()).append("Status App V");
            Activity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            PackageManager packageManager = activity.getPackageManager();
            // Flags of 0 ask for the basic package info only; versionName is the only field read
            // from it.
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            textView.setText(stringBuilder.append(packageInfo.versionName).toString());
            textView = view.findViewById(R.id.about_fragment_about_app);
            textView.setText("Simply save & share Whatsapp statuses");
            textView = view.findViewById(R.id.about_fragment_whats_new);
            textView.setText("● Whatsapp Business statuses.\n" + "● Get notified when new statuses detected.\n" + "● Automatically save all new statuses option.\n" + "● Automatically delete saved statuses periodically option.");
            textView = view.findViewById(R.id.about_fragment_developer_name);
            textView.setText("Sample Software");
            textView = view.findViewById(R.id.about_fragment_developer_email);
            textView.setText("contact@developer.example");
            // The placeholder shows until the icon loads; the image is then center-cropped and
            // given corners of radius 20 pixels.
            Glide.with(this).load(R.drawable.tora_icon).centerCrop().placeholder(R.drawable.image_holder).transform(new CenterCrop(), new RoundedCorners(20))
                    .into((ImageView)view.findViewById(R.id.about_fragment_developer_icon));
            view.findViewById(R.id.about_fragment_close).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AboutFragment.this.dismiss();
                }
            });
            view.findViewById(R.id.about_fragment_contact_developer).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public final void onClick(View clickedView) {

                            // Any failure, such as no app being able to handle the send intent, is
                            // caught and printed, so the click never crashes the dialog.
                            try {
                                Intent emailIntent = new Intent("android.intent.action.SEND");
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra("android.intent.extra.SUBJECT", "Sample software");
                                emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@developer.example"});
                                emailIntent.putExtra("android.intent.extra.TEXT", "Write something for us ...");
                                AboutFragment.this.startActivity(Intent.createChooser(emailIntent, "Choose email client"));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
            return view;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown as is, not wrapped, through sneakyThrow. The
            // throw keyword here only satisfies the compiler, because sneakyThrow never returns.
            throw AboutFragment.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down and empties the view cache if one exists.
        this.clearViewCache();
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original exception object propagates without a throws clause.
        throw (T) thrown;
    }
}
