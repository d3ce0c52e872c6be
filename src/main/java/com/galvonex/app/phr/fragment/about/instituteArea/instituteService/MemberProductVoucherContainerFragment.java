/*
 * Shows one list of vouchers, filtered by a type code and a status code taken from the fragment
 * arguments. onViewCreated reads the arguments, builds the RecyclerView around the shared items
 * list, then restarts loader 0, whose cursor CursorLoaderFactory builds from voucherType and
 * currentStatus. onLoadFinished copies every cursor row into a VoucherItem in that same list,
 * notifies the adapter, and switches between the list and an empty-state message chosen by
 * voucherType. Tapping a row's detail button hands that row's fields to a new
 * MemberProductVoucherFragment through MainActivity.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.health.DebouncedClickListener;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.ArrayList;
import java.util.List;

public class MemberProductVoucherContainerFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView recyclerView;
    private VoucherAdapter adapter;
    /**
     * VoucherAdapter keeps this same list object, so onLoadFinished clears and refills it in
     * place; the adapter only shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<VoucherItem> items = new ArrayList<>();
    /**
     * Type code "1", "2" or "3" from the arguments; it picks both the loader query and the
     * empty-state message.
     */
    private String voucherType;
    /**
     * Passed unchanged to the loader; MemberServiceFragment sends "1", "2", "0" or "all".
     */
    private String currentStatus;

    /**
     * Must run before the loader delivers data, because onLoadFinished calls notifyDataSetChanged
     * on the adapter created here.
     */
    private void setupRecyclerView(){
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new VoucherAdapter(items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_product_voucher_container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read before restartLoader because onCreateLoader builds its query from
        // voucherType and currentStatus. showTips defaults to false, so the tips view keeps its
        // layout visibility unless the caller asks for it.
        Bundle args = getArguments();
        if(args!=null){
            voucherType = args.getString("voucherType");
            currentStatus = args.getString("currentStatus");
            boolean showTips = args.getBoolean("showTips", false);
            if(showTips){
               TextView tips = rootView.findViewById(R.id.tips);
               tips.setVisibility(View.VISIBLE);
            }
        }
        setupRecyclerView();
        // restartLoader drops any earlier loader with id 0, so each new view queries with the
        // current arguments instead of reusing an older cursor.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 0 is handled; any other id gets null.
        switch (id){
            case 0:
                return CursorLoaderFactory.getInstance().createLandseedProductLoader(voucherType, currentStatus);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()){
            case 0:
                // The list is cleared first so that repeated deliveries replace the rows instead
                // of appending to them. On a null or empty cursor the list stays empty and the
                // empty-state branch below runs.
                items.clear();
                if(data!=null){
                    if(data.getCount()>0){
                        // moveToFirst positions on row one before the do-while, so every row, the
                        // first included, is read exactly once.
                        if(data.moveToFirst()){
                            do{
                                // Columns are looked up by name on each row and passed to the
                                // constructor in its parameter order: status, title, content,
                                // qrcode, price, expiretime, checkin, usedatetime.
                                String status = data.getString(data.getColumnIndex("status"));
                                String title = data.getString(data.getColumnIndex("title"));
                                String content = data.getString(data.getColumnIndex("content"));
                                String qrcode = data.getString(data.getColumnIndex("qrcode"));
                                String price = data.getString(data.getColumnIndex("price"));
                                String expiretime = data.getString(data.getColumnIndex("expiretime"));
                                String checkin = data.getString(data.getColumnIndex("checkin"));
                                String usedatetime = data.getString(data.getColumnIndex("usedatetime"));
                                items.add(new VoucherItem(status, title, content, qrcode, price, expiretime, checkin, usedatetime));
                            }while (data.moveToNext());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Empty result: hide the list and show a message that depends on the type, for
                // example type "2" shows R.string.char_food_not_exist_message. A type outside "1"
                // to "3" leaves the text view's existing text as it is.
                if(items.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    TextView text = rootView.findViewById(R.id.eduVideoEmptySubtitle);
                    text.setVisibility(View.VISIBLE);
                    switch (voucherType) {
                        case "1":
                            text.setText(getString(R.string.education_member_no_record_summary));
                            break;
                        case "2":
                            text.setText(getString(R.string.char_food_not_exist_message));
                            break;
                        case "3":
                            text.setText(getString(R.string.not_attend_warning_message));
                            break;
                    }
                }else{
                    // Both views are set explicitly because an earlier load may have left the
                    // empty state showing.
                    recyclerView.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.eduVideoEmptySubtitle).setVisibility(View.GONE);
                }
        }
    }



    /**
     * Nothing is released here; the items already hold copied strings and no longer depend on the
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Holds one cursor row as strings; price and the times stay raw text and are formatted only
     * when bound.
     */
    class VoucherItem{

        String status;
        String title;
        String content;
        String qrCode;
        String price;
        String expireTime;
        String checkin;
        String useDateTime;

        public VoucherItem(String status, String title, String content, String qrCode, String price, String expireTime, String checkin, String useDateTime) {
            this.status = status;
            this.title = title;
            this.content = content;
            this.qrCode = qrCode;
            this.price = price;
            this.expireTime = expireTime;
            this.checkin = checkin;
            this.useDateTime = useDateTime;
        }

        public String getUseDateTime(){
            return useDateTime;
        }

        public String getExpireTime(){
            return expireTime;
        }

        public String getCheckin(){
            return checkin;
        }

        public String getPrice(){
            return price;
        }

        public String getQrCode(){
            return qrCode;
        }

        public String getStatus(){
            return status;
        }

        public String getTitle(){
            return title;
        }
    }

    /**
     * Raw Adapter type, so onBindViewHolder casts the holder; the cast holds because
     * onCreateViewHolder creates only VoucherViewHolder.
     */
    class VoucherAdapter extends RecyclerView.Adapter{

        private List<VoucherItem> items;

        public VoucherAdapter(List<VoucherItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public VoucherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_voucher, parent, false);
            return new VoucherViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem(((VoucherAdapter.VoucherViewHolder) holder), position);
        }

        /**
         * Items are fetched by holder.getAdapterPosition() rather than by the position argument.
         * The status icon is reset to GONE first because holders are recycled: status "0" and "2"
         * show their own icon, and any other status shows none.
         */
        public void bindItem(VoucherViewHolder holder, int position) {
            holder.statusIcon.setVisibility(View.GONE);
            switch (items.get(holder.getAdapterPosition()).getStatus()){
                case "0":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.ic_voucher_outstanding);
                    break;
                case "2":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.ic_voucher_used);
                    break;
            }
            String title = items.get(holder.getAdapterPosition()).getTitle();
            String usedatetime = items.get(holder.getAdapterPosition()).getUseDateTime();

            // Append the usage date (date part only) in red after the title
            String datePart = usedatetime.split(" ")[0];
            // A usedatetime of "D T" gives datePart "D"; an empty value splits to [""], so the
            // plain title is used. With a 3-character title and a 10-character date, text is
            // 3+1+10+2 = 16 characters, and the red 14dp spans cover indexes 3 to 16, that is,
            // everything after the title.
            if (!datePart.equals("")) {
                String text = title + " " + datePart + "使用";
                Spannable spannable = new SpannableStringBuilder(text);
                spannable.setSpan(new ForegroundColorSpan(Color.RED), title.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(14, true), title.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleText.setText(spannable);
            }else{
                holder.titleText.setText(title);
            }


            // The raw price string is inserted into the R.string.voucher_price format.
            String price = String.format(getString(R.string.voucher_price), items.get(holder.getAdapterPosition()).getPrice());
            holder.priceText.setText(price);
            holder.expireText.setText(items.get(holder.getAdapterPosition()).getExpireTime());
            holder.locationText.setText(items.get(holder.getAdapterPosition()).getCheckin());

            holder.detailButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // After a data change and before the next layout pass, the position can be
                    // NO_POSITION; returning here stops items from being indexed with it.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // These keys must match the ones MemberProductVoucherFragment reads. The
                    // checkin value is sent as "location", and status and use time are not passed.
                    Bundle args = new Bundle();
                    args.putString("title", items.get(holder.getAdapterPosition()).getTitle());
                    args.putString("qrCode", items.get(holder.getAdapterPosition()).getQrCode());
                    args.putString("price", items.get(holder.getAdapterPosition()).getPrice());
                    args.putString("expireTime", items.get(holder.getAdapterPosition()).getExpireTime());
                    args.putString("location", items.get(holder.getAdapterPosition()).getCheckin());

                    MemberProductVoucherFragment fragment = new MemberProductVoucherFragment();
                    fragment.setArguments(args);
                    ((MainActivity)getActivity()).addFullContentFragment(fragment);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up each row view once per inflated item, so binding does no findViewById calls.
         */
        class VoucherViewHolder extends RecyclerView.ViewHolder{

            ImageView statusIcon;
            ImageView detailButton;
            TextView titleText;
            TextView priceText;
            TextView expireText;
            TextView locationText;

            public VoucherViewHolder(@NonNull View itemView) {
                super(itemView);
                statusIcon = itemView.findViewById(R.id.statusIcon);
                detailButton = itemView.findViewById(R.id.detailButton);
                titleText = itemView.findViewById(R.id.titleText);
                priceText = itemView.findViewById(R.id.priceText);
                expireText = itemView.findViewById(R.id.expireText);
                locationText = itemView.findViewById(R.id.locationText);
            }
        }
    }

}
