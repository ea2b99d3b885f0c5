/*
 * Shows search results as Vietnamese/English sentence pairs. Each row has a front layout and a
 * back layout holding favorite, copy, read and report buttons. The row that shows its back layout
 * is kept in the static QueryFragment.posSelectedItem, shared with QueryFragment, and each button
 * action calls hideBackLayout to reset it to -1 and redraw. The language of
 * QueryFragment.currentQuery decides which sentence goes on top, with bold matches wrapped in a
 * colored font. Copy and read open a FlatPopupWindow whose choice picks what to copy or how to
 * pronounce, and reporting is handed to a listener.
 */
package vn.garroto.android.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.common.ELang;
import vn.garroto.android.fragments.QueryFragment;
import vn.garroto.android.model.Sentence;
import vn.garroto.android.util.Utils;
import vn.garroto.android.widgets.FlatPopupWindow;

public class SentenceAdapter extends ArrayAdapter<Sentence> {

    /**
     * Used for the clipboard service, toasts and popup strings, while getContext() is used for
     * inflating.
     */
    private Context context;

    private List<Sentence> sentences;

    /**
     * Null when built with the two-argument constructor. In that case the back layout is never
     * forced visible, a favorite change opens no dialog and reading does nothing.
     */
    private QueryFragment fragment;

    /**
     * When false, rows that are not selected also get their back layout set to GONE; when true,
     * only the front layout is made visible.
     */
    private boolean isQuery = true;

    /**
     * Must be set through setReportErrorListerner before a share button is tapped, since
     * launchReportActivity calls it without a check.
     */
    ReportSentencesPairErrorListener mReportErrorListenerCallback;

    public SentenceAdapter(Context context, List<Sentence> objects) {
        super(context, R.layout.list_item_sentence, objects);
        this.sentences = objects;
        this.context = context;
        fragment = null;
    }

    public SentenceAdapter(QueryFragment fragment, Context context,
                           List<Sentence> objects) {
        super(context, R.layout.list_item_sentence, objects);

        this.sentences = objects;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        final Sentence s = sentences.get(position);

        final SentenceViewHolder holder;
        // A row view is reused only when it was built for this same position; otherwise a new one
        // is inflated. Example: a view built for row 3 and offered for row 7 is discarded.
        if (convertView == null
                || (convertView != null && ((SentenceViewHolder) convertView
                .getTag()).position != position)) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_sentence, null);

            holder = new SentenceViewHolder();
            holder.position = position;

            holder.sentence1 = (TextView) convertView
                    .findViewById(R.id.sentence_textview1);
            holder.sentence2 = (TextView) convertView
                    .findViewById(R.id.sentence_textview2);
            holder.btnAddFavourite = (CheckBox) convertView
                    .findViewById(R.id.btn_add_favourite);
            holder.btnShare = (ImageView) convertView
                    .findViewById(R.id.btn_share);
            holder.btnRead = (ImageView) convertView.findViewById(R.id.btn_read);
            holder.btnCopyToClipBoard = (ImageView) convertView.findViewById(R.id.btn_others);
            // flip view
            holder.layoutBack = (LinearLayout) convertView.findViewById(R.id.back);
            holder.layoutFront = (LinearLayout) convertView.findViewById(R.id.front);

            // These first texts are overwritten further down on every bind, in the order set by
            // the query language.
            holder.sentence1.setText(
                    Html.fromHtml(s.getInVietnamese()),
                    TextView.BufferType.SPANNABLE);

            holder.sentence2.setText(
                    Html.fromHtml(s.getInEnglish()),
                    TextView.BufferType.SPANNABLE);

            convertView.setTag(holder);

        } else {
            holder = (SentenceViewHolder) convertView.getTag();
        }

        // The selected row shows its back layout only in the QueryFragment-backed adapter;
        // INVISIBLE still keeps the front layout's space in the row.
        if (position == QueryFragment.posSelectedItem && fragment != null) {
            holder.layoutBack.setVisibility(View.VISIBLE);
            holder.layoutFront.setVisibility(View.INVISIBLE);
        } else {
            if (isQuery) {
                holder.layoutFront.setVisibility(View.VISIBLE);
            } else {
                holder.layoutBack.setVisibility(View.GONE);
                holder.layoutFront.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are set on every bind, including on reused views, so they use this bind's
        // position.
        holder.btnAddFavourite
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Any change of the checkbox, on or off, opens the category dialog; this
                        // listener itself writes nothing to the database.
                        if (fragment != null) {
                            // create a dialog to choose Favorite Category
                            fragment.createDialogChooseFavCategory(sentences
                                    .get(position));
                        }

                        SentenceAdapter.this.hideBackLayout();
                    }
                });

        holder.btnCopyToClipBoard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showCopyToClipboardPopup(view, position);
                SentenceAdapter.this.hideBackLayout();
            }
        });

        holder.btnRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SentenceAdapter.this.showReadPopupWindow(view, position);
                SentenceAdapter.this.hideBackLayout();
            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchReportActivity(position);
                SentenceAdapter.this.hideBackLayout();
            }
        });

        // Each bold span is wrapped in a colored font tag before HTML rendering. Example: 'a
        // <b>cat</b>' becomes 'a <font color=...><b>cat</b></font>'.
        String sentence1 = sentences.get(position).getInVietnamese();
        sentence1 = sentence1.replace("<b>", "<font color='#0d7acb'><b>");
        sentence1 = sentence1.replace("</b>", "</b></font>");

        String sentence2 = sentences.get(position).getInEnglish();
        sentence2 = sentence2.replace("<b>", "<font color='#0d7acb'><b>");
        sentence2 = sentence2.replace("</b>", "</b></font>");


        // When the query is detected as Vietnamese, the Vietnamese sentence goes on top; otherwise
        // English goes on top, so the query's language leads.
        boolean viToEn = (Utils.getLanguageOfString(QueryFragment.currentQuery) == ELang.VI);

        holder.sentence1.setText(
                Html.fromHtml(viToEn ? sentence1 : sentence2),
                TextView.BufferType.SPANNABLE);

        holder.sentence2.setText(
                Html.fromHtml(viToEn ? sentence2 : sentence1),
                TextView.BufferType.SPANNABLE);

        return convertView;
    }

    /**
     * Resetting posSelectedItem and calling notifyDataSetChanged redraws every row with the front
     * layout; the check skips the redraw when no row is selected.
     */
    public void hideBackLayout() {
        if (QueryFragment.posSelectedItem != -1) {
            QueryFragment.posSelectedItem = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Passes the sentence pair at the given position to the report error listener.
     *
     * @param position
     */
    protected void launchReportActivity(int position) {
        // The raw strings are passed, with any bold tags still in them.
        String sentenceEn = sentences.get(position).getInEnglish();
        String sentenceVn = sentences.get(position).getInVietnamese();
        String sentenceId = sentences.get(position).get_id();
        mReportErrorListenerCallback.onReportError(sentenceEn, sentenceVn, sentenceId);
    }

    /**
     * Swaps only the list that getView and the popups read; the superclass still holds the list
     * given to the constructor and takes the row count from it.
     */
    public void setList(List<Sentence> objects) {
        this.sentences = objects;
    }

    public void copyToClipboard(String clipboardString) {
        // replaceAll takes a regex, but these tags have no special characters, so they are removed
        // literally and any other HTML stays.
        clipboardString = clipboardString.replaceAll("<b>", "");
        clipboardString = clipboardString.replaceAll("</b>", "");
        // Uses the older android.text.ClipboardManager, whose setText takes plain text.
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(clipboardString);
        Toast.makeText(context, Utils.getStringFromResource(R.string.toast_copy_to_clipboard), Toast.LENGTH_LONG).show();
    }

    static class SentenceViewHolder {
        protected TextView sentence1;
        protected TextView sentence2;
        protected CheckBox btnAddFavourite;
        protected ImageView btnShare;
        protected ImageView btnRead;
        protected ImageView btnCopyToClipBoard;
        /**
         * The row this view was built for; getView compares it to decide whether to reuse the
         * view.
         */
        protected int position;
        protected LinearLayout layoutBack; // layout when clicking button add
        // favourite
        protected LinearLayout layoutFront; // layout when clicked add
        // favourite is completed
    }

    public boolean isQuery() {
        return isQuery;
    }

    public void setQuery(boolean isQuery) {
        this.isQuery = isQuery;
    }

    /**
     * Menu order maps to the click index: 0 copies English then Vietnamese on two lines, 1 copies
     * English only and 2 copies Vietnamese only.
     */
    protected void showCopyToClipboardPopup(View view, final int pos) {
        List<String> strItems = new ArrayList<String>();
        strItems.add(getContext().getString(R.string.label_button_copy_all_sentences));// copy
        strItems.add(getContext().getString(R.string.label_button_copy_only_enligh));// copy
        strItems.add(getContext().getString(R.string.label_button_copy_only_vietnamese));// copy

        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_popup_window, null, false);
        new FlatPopupWindow(context, contentView, view,
                context.getString(R.string.title_popup_copy_to_clipboard),
                context.getString(R.string.desc_popup_copy_to_clipboard), strItems, new FlatPopupWindow.FlatPopupWindowClickListener() {

            @Override
            public void onClick(int position) {
                if (position == 0) {
                    String clipboardString = sentences.get(pos).getInEnglish() + "\n" + sentences.get(pos).getInVietnamese();
                    copyToClipboard(clipboardString);
                } else if (position == 1) {
                    copyToClipboard(sentences.get(pos).getInEnglish());
                } else if (position == 2) {
                    copyToClipboard(sentences.get(pos).getInVietnamese());
                }
            }
        });
    }

    protected void showReadPopupWindow(View view, final int pos) {
        Log.d("SENTENCE ADAPTER", "Show Read Popup");
        List<String> strItems = new ArrayList<String>();
        strItems.add(getContext().getString(R.string.label_button_pronounce_offline_mode));// Offline mode
        strItems.add(getContext().getString(R.string.label_button_pronounce_online_mode));// Online mode

        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_popup_window, null, false);
        new FlatPopupWindow(context, contentView, view,
                context.getString(R.string.title_pronounce_english),
                context.getString(R.string.desc_pronounce_enlighh),
                strItems, new FlatPopupWindow.FlatPopupWindowClickListener() {

            @Override
            public void onClick(int position) {
                // Bold tags are stripped before the English text reaches the fragment. Choice 0,
                // labelled offline, passes false, and choice 1, labelled online, passes true to
                // readEnglishSentence.
                String text = sentences.get(pos).getInEnglish();
                text = text.replaceAll("<b>", "");
                text = text.replaceAll("</b>", "");
                if (fragment == null)
                    return;
                if (position == 0) {
                    fragment.readEnglishSentence(text, false);
                } else if (position == 1) {
                    fragment.readEnglishSentence(text, true);
                }
            }
        });
    }

    /**
     * Implement this callback to handle reporting an error in a sentence pair.
     */
    public interface ReportSentencesPairErrorListener {
        /**
         * Receives the English sentence, the Vietnamese sentence and the sentence id, in the order
         * launchReportActivity passes them.
         */
        public void onReportError(String sentenceEn, String sentenceVn, String sentenceID);
    }

    /**
     * Sets the callback used when an error in a sentence pair is reported.
     *
     * @param callback callback
     */
    public void setReportErrorListerner(ReportSentencesPairErrorListener callback) {
        mReportErrorListenerCallback = callback;
    }
}
