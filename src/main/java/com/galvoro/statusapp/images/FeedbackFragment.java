/*
 * Shows a help dialog without a title bar: a scrolling list of question-and-answer pairs, and a
 * button that opens an email chooser with device details filled in. onCreate fills the
 * per-instance FAQ list with five entries, and onCreateView hands that list to FaqAdapter through
 * getFaqItems. The list must therefore be filled before the RecyclerView asks for its item count.
 * Each row shows a question and a collapsible answer, and tapping either the question row or its
 * expand button flips the answer between shown and hidden.
 */
package com.galvoro.statusapp.images;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoro.statusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class FeedbackFragment extends DialogFragment {
    private HashMap viewCache;
    /**
     * Filled once in onCreate and only read after that; the adapter's item count and positions
     * come straight from it.
     */
    private final ArrayList<FaqItem> faqItems = new ArrayList<>();

    /**
     * Static accessor the inner adapter uses to read a fragment's FAQ list; it returns the live
     * list, not a copy.
     */
    public static final ArrayList<FaqItem> getFaqItems(FeedbackFragment fragment) {
        return fragment.faqItems;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null)
            hashMap.clear();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        // The order of the adds is the display order in the list, with position 0 first.
        faqItems.add(new FeedbackFragment.FaqItem("How to refresh?", "Pull the screen to refresh."));
        faqItems.add(new FeedbackFragment.FaqItem("I can not see my saved statuses in Gallery?", "Sometimes the Android Gallery is slow to load images & videos, do not worry your statuses are saved you can see them inside Status App but may take some time to show up in Gallery."));
        faqItems.add(new FeedbackFragment.FaqItem("Where are statuses saved?", "Your saved statuses can be found in the \"Status App\" folder in Internal Storage."));
        faqItems.add(new FeedbackFragment.FaqItem("What about multiple Save, Share & Delete?", "Just long click on status to activate the multi-choice mode. After selecting your desired statuses, choose Save, Share or Delete from toolbar menu."));
        faqItems.add(new FeedbackFragment.FaqItem("Why not all statuses are shown in the App?", "This may happen if you haven't seen a Status in Whatsapp especially for video statuses.\nGet back to Whatsapp, See the statuses then open Status App and do a refresh, All your statuses will be shown.\n\nNote: You need to see video statuses completely in Whatsapp, Only then you can see them in Status App.\n\nStill not working?\nTap the button below to contact us about the problem you're facing."));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_feedback_dialog, viewGroup, false);
        RecyclerView recyclerView = view.findViewById(R.id.feedback_rv);
        recyclerView.setAdapter(new FeedbackFragment.FaqAdapter());
        // A vertical LinearLayoutManager, so rows stack top to bottom in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.feedback_close_but).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                FeedbackFragment.this.dismiss();
            }
        });
        view.findViewById(R.id.feedback_contact_but).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    Intent emailIntent = new Intent("android.intent.action.SEND");
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra("android.intent.extra.SUBJECT", "Status App Feedback");
                    emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@developer.example"});
                    // The body starts with a device header such as "Device: <manufacturer>
                    // <model>". It continues with the OS release, versionName and versionCode,
                    // each on its own line, then a divider and a prompt for the user's text.
                    StringBuilder stringBuilder = (new StringBuilder()).append("Device: ")
                            .append(Build.MANUFACTURER)
                            .append(' ')
                            .append(Build.MODEL)
                            .append('\n');
                    stringBuilder.append("OS: ").append(Build.VERSION.RELEASE).append('\n').append("Version: ");
                    Activity activity = FeedbackFragment.this.getActivity();
                    // Without an attached activity, the NullPointerException thrown here is caught
                    // below and only printed, so no email is sent.
                    if (activity == null) {
                        throw new NullPointerException();
                    }

                    PackageManager packageManager = activity.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    stringBuilder.append(packageInfo.versionName).append('\n').append("Version Code: ");
                    emailIntent.putExtra("android.intent.extra.TEXT", stringBuilder.append(packageInfo.versionCode).append('\n').append("============================\n\n\n").append("Write about the problem you've faced ...").toString());
                    FeedbackFragment.this.startActivity(Intent.createChooser(emailIntent, "Choose email client"));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the view cache, if there is one, after the view is torn down.
        this.clearViewCache();
    }


    /**
     * Pair of question and answer text, set in the constructor and only read through the getters.
     */
    private static final class FaqItem {
        private String answer;
        private String question;

        public FaqItem(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }

        public final String getAnswer() {
            return this.answer;
        }

        public final String getQuestion() {
            return this.question;
        }
    }

    /**
     * Caches the four row views found by id when the row is inflated, so binding does not search
     * the layout again.
     */
    static final class FaqViewHolder extends RecyclerView.ViewHolder {
        private TextView answerTextView;
        private ImageButton expandButton;
        private LinearLayout questionLayout;
        private TextView questionTextView;

        public FaqViewHolder(View v) {
            super(v);
            this.questionTextView = v.findViewById(R.id.feedback_item_question_tv);
            this.answerTextView = v.findViewById(R.id.feedback_item_answer_tv);
            this.expandButton = v.findViewById(R.id.feedback_item_question_ib);
            this.questionLayout = v.findViewById(R.id.feedback_item_question_layout);
        }

        public final TextView getAnswerTextView() {
            return this.answerTextView;
        }

        public final ImageButton getExpandButton() {
            return this.expandButton;
        }

        public final LinearLayout getQuestionLayout() {
            return this.questionLayout;
        }

        public final TextView getQuestionTextView() {
            return this.questionTextView;
        }
    }

    /**
     * Binds the fragment's FAQ list to rows; as an inner class it reads the list of the enclosing
     * fragment instance.
     */
    final class FaqAdapter extends RecyclerView.Adapter<FaqViewHolder> {
        public FaqAdapter() {
        }

        @Override
        public int getItemCount() {
            // This is five after onCreate has run and zero before it, which gives an empty list.
            return getFaqItems(FeedbackFragment.this).size();
        }

        @Override
        public void onBindViewHolder(final FeedbackFragment.FaqViewHolder holder, int position) {
            // Binding sets only the two texts. The answer's visibility stays as the recycled
            // holder last had it, since it is held by the view, not by the FaqItem.
            TextView questionView = holder.getQuestionTextView();
            FeedbackFragment.FaqItem faqItem = getFaqItems(FeedbackFragment.this).get(position);
            questionView.setText(faqItem.getQuestion());
            TextView answerView = holder.getAnswerTextView();
            answerView.setText(faqItem.getAnswer());
            // Tapping the question toggles the answer between GONE and VISIBLE.
            holder.getQuestionLayout().setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Reads the holder captured at bind time, so the click acts on this row's own
                    // answer view.
                    TextView answerTextView = holder.getAnswerTextView();
                    // Only GONE counts as collapsed. Any other state, including INVISIBLE, is
                    // treated as shown and set to GONE.
                    if (answerTextView.getVisibility() == View.GONE) {
                        answerTextView.setVisibility(View.VISIBLE);
                    } else {
                        answerTextView.setVisibility(View.GONE);
                    }

                }
            });
            // The expand button forwards to the question row's click, so both share the single
            // toggle above and cannot drift apart.
            holder.getExpandButton().setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    holder.getQuestionLayout().performClick();
                }
            });
        }

        @Override
        public FeedbackFragment.FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, because RecyclerView
            // attaches the row itself.
            View itemView = FeedbackFragment.this.getLayoutInflater().inflate(R.layout.feedback_item, parent, false);
            return new FeedbackFragment.FaqViewHolder(itemView);
        }
    }
}
