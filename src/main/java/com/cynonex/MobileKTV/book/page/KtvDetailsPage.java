/*
 * Shows a venue's details from the KtvInfo passed in its page parameter. Address, phone and brief
 * text are filled straight from that object. Tapping the address or the route opens
 * KtvMapViewActivity with a copy of the venue fields, and the route tap also sets search_path.
 * Tapping the phone opens CallKtvMenu. After the views are built, onCreate sends a D576 request
 * for the venue's pictures; the listener unregisters itself on the first D576 reply and turns a
 * successful reply into KtvPictureInfo entries. Each entry's URL joins the picurlhead attribute
 * with a record id.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.KtvInfo;
import com.cynonex.MobileKTV.book.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.book.widget.CallKtvMenu;
import com.cynonex.MobileKTV.book.widget.KtvPictureInfo;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KtvDetailsPage extends AppPage {
    private static final String TAG = KtvDetailsPage.class.getSimpleName();
    private static final boolean DEBUG = false;
    private KtvDetailsPageParam mParam;
    private TextView mAddress;
    private TextView mPath;
    private TextView mPhone;
    private TextView mBrief;
    /**
     * Taken from the page parameter; every view setter, click handler and the picture request read
     * from it.
     */
    private KtvInfo mKtvInfo;
    private BaseAdapter mBaseAdapter;
    private Context mContext;
    /**
     * Rebuilt on each successful D576 reply that has records; it stays null when there are none.
     */
    private List<KtvPictureInfo> mPicInfoList;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        mContext = getContext();
        if (param instanceof KtvDetailsPageParam) {
            mParam = (KtvDetailsPageParam) param;
            mKtvInfo = mParam.ktvInfo;
        } else {
            EvLog.e(TAG, "param is not instance of " + KtvDetailsPageParam.class.getSimpleName());
            finish();
        }
        // The plain left button is used only when the top bar has no custom left item; auto update
        // is switched off before the back label is set.
        if (m_topView.getCustomLeftItem() == null) {
            m_topView.setLeftButtonAutoUpdate(false);
            m_topView.getLeftButton().setVisibility(View.VISIBLE);
            m_topView.getLeftButton().setText(R.string.back);
        }
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
        setContentView(R.layout.page_ktv_details);
        mAddress = (TextView) findViewById(R.id.address);
        mPath = (TextView) findViewById(R.id.path);
        mPhone = (TextView) findViewById(R.id.phone);
        mBrief = (TextView) findViewById(R.id.ktv_brief_introduction);
        // initView needs the four views looked up just above.
        initView();
        requestKtvPic();
    }

    private void initView() {
        mAddress.setText(mKtvInfo.ktvAddress);
        mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map activity uses its own KtvInfo type, so six fields are copied across
                // before it is put in the intent under "ktv".
                KtvMapViewActivity.KtvInfo ktvInfo = new KtvMapViewActivity.KtvInfo();
                ktvInfo.ktvId = mKtvInfo.ktvId;
                ktvInfo.ktvName = mKtvInfo.ktvName;
                ktvInfo.ktvPhone = mKtvInfo.ktvPhone;
                ktvInfo.ktvAddress = mKtvInfo.ktvAddress;
                ktvInfo.ktvLatitude = mKtvInfo.ktvLatitude;
                ktvInfo.ktvLongitude = mKtvInfo.ktvLongitude;
                Intent intent = new Intent(getContext(), KtvMapViewActivity.class);
                intent.putExtra("ktv", ktvInfo);
                // Started with request code 0 and no options bundle.
                startActivityForResult(intent, 0, null);
            }
        });
        mPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvMapViewActivity.KtvInfo ktvInfo = new KtvMapViewActivity.KtvInfo();
                ktvInfo.ktvId = mKtvInfo.ktvId;
                ktvInfo.ktvName = mKtvInfo.ktvName;
                ktvInfo.ktvPhone = mKtvInfo.ktvPhone;
                ktvInfo.ktvAddress = mKtvInfo.ktvAddress;
                ktvInfo.ktvLatitude = mKtvInfo.ktvLatitude;
                ktvInfo.ktvLongitude = mKtvInfo.ktvLongitude;
                Intent intent = new Intent(getContext(), KtvMapViewActivity.class);
                intent.putExtra("ktv", ktvInfo);
                // Same extras as the address tap, plus search_path set to true.
                intent.putExtra("search_path", true);
                startActivityForResult(intent, 0, null);
            }
        });
        mPhone.setText(mKtvInfo.ktvPhone);
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on each tap with the venue's current phone number.
                CallKtvMenu callKtvMenu = new CallKtvMenu(mContext);
                callKtvMenu.setPhoneNumber(mKtvInfo.ktvPhone);
                callKtvMenu.show();
            }
        });
        mBrief.setText(mKtvInfo.ktvBrief);
    }

    @Override
    protected String getTitleText() {
        return mKtvInfo.ktvName;
    }

    @Override
    protected String getPageName() {
        return "场所详情页面";
    }

    @Override
    protected void onDestroy() {
        // The listener normally removes itself on the D576 reply; this call covers a page that
        // closes before that reply arrives.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onDestroy();
    }

    public static class KtvDetailsPageParam extends AppPageParam {

        public KtvDetailsPageParam(int pageType) {
            super(pageType);
        }

        public KtvInfo ktvInfo;
    }

    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (recvInfo != null) {
                if ("D576".equals(recvInfo.mMsgID)) {
                    // The listener is removed on the first D576 reply whatever its outcome, so
                    // later D576 replies are ignored.
                    DataProxy.getInstance().removeDataEventListener(mDataListener);
                    if (nErrorCode != 0) {
                        EvToast.show(mContext, recvInfo.mErrorMsg);
                    } else {
                        List<Map<String, String>> picInfoList = recvInfo.mXmlInfo.getRecordList();
                        // An empty record list returns early, leaving mPicInfoList untouched and
                        // skipping the adapter notification.
                        if (picInfoList.size() == 0) {
                            return;
                        }
                        // A single URL head from the body is shared by every picture record.
                        String picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                        mPicInfoList = new ArrayList<KtvPictureInfo>();
                        for (Map<String, String> picInfo: picInfoList) {
                            String id = picInfo.get("id");
                            String info = picInfo.get("info");
                            KtvPictureInfo ktvPictureInfo = new KtvPictureInfo();
                            // With head H and record id 12, the URL becomes "H?id=12".
                            ktvPictureInfo.picUrl = constructUrl(picUrlHead, id);
                            ktvPictureInfo.picText = info;
                            mPicInfoList.add(ktvPictureInfo);
                        }
                        // The adapter is notified only if one has been set.
                        if (mBaseAdapter != null) {
                            mBaseAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    private void requestKtvPic() {
        RequestParam param = new RequestParam();
        param.mMsgID = "D576";
        param.mRequestMap.put("id", mKtvInfo.ktvId);
        // Registered just before sending, so the listener is live only while a picture reply is
        // pending.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        DataProxy.getInstance().requestData(param);
    }

    /**
     * Appends "?id=" and the id to the head. A null id appends the text "null", and a null head
     * makes the StringBuilder constructor throw NullPointerException.
     */
    private String constructUrl(String head, String id) {
        StringBuilder sb = new StringBuilder(head);
        sb.append("?id=").append(id);
        return sb.toString();
    }
}
