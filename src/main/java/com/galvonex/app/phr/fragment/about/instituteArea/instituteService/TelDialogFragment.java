/*
 * A dialog that lists contact names with tappable phone numbers parsed from its "content"
 * argument. Tapping a number asks for CALL_PHONE permission when it is missing, then shows a
 * confirmation before placing the call. newInstance copies "dialogTitle" and "dialogContent" into
 * "title" and "content". onCreateView splits the content into entries at spaces, and each entry
 * into a name and a number at the full-width colon. The adapter's click stores the tapped number
 * in phoneNumber, which onRequestPermissionsResult reads to resume the call after the permission
 * is granted. showCallDialog keeps the confirmation in callDialog and clears it on cancel or
 * dismiss.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.health.DebouncedClickListener;

public class TelDialogFragment extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback{

    private ContactAdapter contactAdapter;
    private PHRDialogFragment callDialog;
    /**
     * The number from the last tap. It is kept here because the permission result arrives later,
     * in a separate callback.
     */
    private String phoneNumber;
    /**
     * Must match the case value in onRequestPermissionsResult, or a grant would never lead to the
     * call dialog.
     */
    private final int requestCode = 1001;

    private void showCallDialog(final String phone) {
        // Keeps only digits and commas, so the call URI carries the comma that came from the
        // extension marker. For example, "12-34,5" becomes "1234,5".
        final String digits = phone.replaceAll("[^0-9,]", "");

        callDialog = PHRDialogFragment.newInstance(2,
                R.style.dialogWarnBlue, PHRDialogFragment.BUTTON_MODE.TWO);
        final PHRDialogFragment dialog = callDialog;
        dialog.setTitle(getString(R.string.dialog_call_title));
        // The message shows the number as it was tapped, while the call itself uses the stripped
        // digits.
        dialog.setMessage(getString(R.string.dialog_call_message, phone));
        dialog.setLastTwoButtons(getString(R.string.dialog_call_button_text), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_CALL dials directly and needs CALL_PHONE. The tap handler reaches this
                // point only after the permission is held.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + digits));
                startActivity(callIntent);
            }
        },  getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callDialog.dismiss();
                callDialog = null;

            }
        });
        dialog.setCancelable(true);
        // Dismissing the dialog by any route, including back or touching outside it, clears the
        // reference the same way the cancel button does.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callDialog = null;
            }
        });

        dialog.show(getActivity().getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * The bundle must not be null. Missing keys simply give null title or content.
     */
    public static TelDialogFragment newInstance(Bundle bundle) {
        Log.d("###", "TelDialogFragment newInstance:" + System.currentTimeMillis());
        Bundle args = new Bundle();
        args.putString("title", bundle.getString("dialogTitle"));
        args.putString("content", bundle.getString("dialogContent"));

        TelDialogFragment fragment = new TelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own shape show, without the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialogfragment_tel, container, false);
        TextView title = (TextView) view.findViewById(2131298071);

        ImageView closeBt = (ImageView) view.findViewById(R.id.closeButton);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // Null or empty content leaves the RecyclerView without an adapter, so only the title and
        // the close button show.
        if (getArguments() != null) {

            title.setText(getArguments().getString("title"));
            String content = getArguments().getString("content");
            if (!(content == null || content.equals("")) ) {
                // Every space-separated entry must contain "：", or pair[1] throws. For example,
                // "Front：1234 Lab：5678" gives the names Front and Lab with the numbers 1234 and
                // 5678.
                String[] contentList = content.split(" ");
                List<String> titleList = new ArrayList<>();
                List<String> subTitleList = new ArrayList<>();
                for(String c :contentList){
                    String[] pair = c.split("：");
                    titleList.add(pair[0]);
                    subTitleList.add(pair[1]);
                }
                contactAdapter = new ContactAdapter(titleList,subTitleList);
                RecyclerView recyclerViewEvent = (RecyclerView) view.findViewById(R.id.recyclerView);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerViewEvent.setLayoutManager(linearLayoutManager);
                recyclerViewEvent.setAdapter(contactAdapter);
            }

        }

        return view;
    }

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Forwards the result to the activity first, then handles only this dialog's 1001 request.
    getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
        case 1001:
            // On a grant, the confirmation opens for the number saved at the tap. On a denial,
            // only a toast appears.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCallDialog(phoneNumber);
            } else {
                Toast.makeText(getActivity(), R.string.permission_call_phone, Toast.LENGTH_LONG).show();
            }
            break;
        default:
            break;
    }

}
    /**
     * items and subtitles are parallel lists of the same length, built together in onCreateView.
     * The row count comes from items.
     */
    class ContactAdapter extends RecyclerView.Adapter {
        private List items;
        private List subtitles;

        class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView phoneView;

            public ContactViewHolder(View v) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.title);
                phoneView = (TextView) v.findViewById(R.id.phone);
            }

        }

        /**
         * Reformats the text only when it is longer than 12 characters. It splits at 分機, or else
         * at a comma, and puts the second part on a new line after "分機 ". For example,
         * "021234567890,123" becomes "021234567890" followed by a line "分機 123". Only the first
         * two pieces are used, and the whole text is underlined.
         */
        public void bindViewHolder(final ContactViewHolder holder, int position) {
            holder.titleView.setText((String) items.get(holder.getAdapterPosition()));
            String subTitle = (String) subtitles.get(holder.getAdapterPosition());
            if (subTitle.length() > 12){
                if(subTitle.contains("分機")){
                    String[] s = subTitle.split("分機");
                    subTitle = s[0]+"\n分機 "+s[1];
                } else if (subTitle.contains(",")){
                    String[] s = subTitle.split(",");
                    subTitle = s[0]+"\n分機 "+s[1];
                }
            }
            SpannableString spannableString = new SpannableString(subTitle);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            holder.phoneView.setText(spannableString);
            holder.phoneView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Reads the raw subtitle, not the reformatted text, and turns 分機 into a comma
                    // so the digit filter in showCallDialog keeps the break. The position is read
                    // at click time, so it follows the row if the list has shifted.
                    phoneNumber = ((String) subtitles.get(holder.getAdapterPosition())).replace("分機",",");
                    // The fragment's own requestPermissions is used, so the result comes back to
                    // this dialog's onRequestPermissionsResult rather than only to the activity.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        //詢問使用者授予撥打電話權限
                        requestPermissions(new String[]{
                                Manifest.permission.CALL_PHONE
                        }, requestCode);
                    } else {
                        //已經有權限，顯示撥打確認視窗
                        showCallDialog(phoneNumber);
                    }

                }
            });
        }


        public ContactAdapter(List items, List subtitles) {
            this.items = items;
            this.subtitles = subtitles;

        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
            ContactViewHolder vh = new ContactViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ContactViewHolder) holder, position);
        }
    }


}
