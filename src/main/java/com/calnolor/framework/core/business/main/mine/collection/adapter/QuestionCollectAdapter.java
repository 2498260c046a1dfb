/*
 * Fills question-collection rows through the project's generic RecyclerView adapter. The base
 * class supplies the layout via inflateLayoutRes and a holder that sets views by id. Each row
 * shows the question text, the user name and the raw update time, and its cancel area posts a
 * cancel request with type 2. No event is posted: only a response other than "9009" gives
 * feedback, as a toast with the server message, and the list is not changed here.
 */
package com.calnolor.framework.core.business.main.mine.collection.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.utils.ContextUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCollectAdapter extends BaseRecyclerViewAdapter {

    public QuestionCollectAdapter(Context mContext, List mList) {
        super(mContext, mList);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_collect_question;
    }

    @Override
    protected void bindDataToItemView(SparseArrayViewHolder holder, int pos) {
        // The list is raw, so every item must be a JSONObject or this cast throws
        // ClassCastException.
        final JSONObject item = (JSONObject) getItem(pos);
        if(item != null){
            holder.setText(R.id.txt_title, item.optString("desc"));
            holder.setText(R.id.txt_derivation, item.optString("userName"));
            // updateTime is shown as received, with no date formatting.
            holder.setText(R.id.txt_time, item.optString("updateTime"));
            // The divider is shown on every row, including the last one.
            holder.setVisible(R.id.dl,true);
            holder.setOnClickListener(R.id.lay_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RestClient.builder()
                            .url("portal/favorite/cancel")
                            .params("type", "2")
                            .params("typeId", item.optString("contId"))
                            .success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        // A "9009" result gives no feedback. Any other result
                                        // shows the server's resMsg in a toast that uses the
                                        // context from ContextUtil, not the adapter's context.
                                        if (!"9009".equals(res.optString("res"))){
                                            Toast.makeText(ContextUtil.getContext(), res.optString("resMsg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // An unparseable response is only printed, so the user
                                        // sees nothing.
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .failure(new IFailure() {
                                // Network failures and error responses are ignored, so the user
                                // gets no message.
                                @Override
                                public void onFailure() {

                                }
                            })
                            .error(new IError() {
                                @Override
                                public void onError(int code, String msg) {

                                }
                            })
                            .build()
                            .post();
                }
            });
        }
    }
}
