/*
 * Lists saved per-contact light settings and lets the user add one by picking a contact and then
 * configuring a light effect. Adding runs through two activity results. First, the contact picker
 * returns a contact URI; the contact's name and first phone number are read from the contacts
 * provider and parked in pendingName and pendingPhone. Then LightConfigActivity returns a
 * DrawInfo, which is saved with them and replaces any entry with the same number. Tapping an
 * existing row parks that row's name and number and opens the editor on its current DrawInfo, so
 * the same save path updates it.
 */
package cn.zendenia.light.frag2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.ContactLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.frag.BaseFragment;
import cn.zendenia.light.frag.RightBtnListener;
import cn.zendenia.light.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人灯效设置页面
 */
public class ContactLightFragment extends BaseFragment {

    /**
     * Two distinct request codes let onActivityResult tell the picker result from the editor
     * result.
     */
    private static final int REQUEST_PICK_CONTACT = 9910;
    private static final int REQUEST_LIGHT_CONFIG = 9911;

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private ContactLightAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<ContactLightEntity> dataList = new ArrayList<>();

    // 临时保存选中的联系人信息，用于灯光配置后保存
    private String pendingName;
    /**
     * Both fields are set before the editor opens and cleared after a save;
     * handleLightConfigResult needs pendingPhone to be non-blank.
     */
    private String pendingPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_contact_light, null);

        recyclerView = view.findViewById(R.id.contact_recycler_view);
        tvEmpty = view.findViewById(R.id.tv_empty);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before loadData, which calls notifyDataSetChanged on it.
        setupRecyclerView();
        loadData();
    }

    private void setupRecyclerView() {
        Context context = getActivity();
        // Without an activity, no adapter is created.
        if (context == null) return;

        adapter = new ContactLightAdapter(context, dataList);
        adapter.setOnItemActionListener(new ContactLightAdapter.OnItemActionListener() {
            @Override
            public void onDelete(ContactLightEntity entity, int position) {
                // Deletes from the database first, then drops the row at the adapter's current
                // position and animates only that row out.
                DbManager.getInstance().deleteContactLight(entity);
                dataList.remove(position);
                adapter.notifyItemRemoved(position);
                updateEmptyState();
            }

            @Override
            public void onClick(ContactLightEntity entity, int position) {
                // 点击编辑灯效
                pendingName = entity.getContactName();
                pendingPhone = entity.getPhoneNumber();

                // 获取 DrawInfo，如果为 null 则使用默认值
                DrawInfo initDrawInfo = entity.getDrawInfo();
                if (initDrawInfo == null) {
                    // An entry saved without a DrawInfo opens the editor on the default one.
                    initDrawInfo = DrawerManager.getDefaultDrawInfo();
                }

                LightConfigActivity.edit(ContactLightFragment.this, initDrawInfo, REQUEST_LIGHT_CONFIG);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        // Database errors are only logged; the list then stays empty and the empty text shows.
        dataList.clear();
        try {
            List<ContactLightEntity> list = DbManager.getInstance().listContactLight();
            if (list != null) {
                dataList.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A full refresh is used because the reloaded list may differ anywhere, not in one row.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Exactly one of the empty text and the list is visible at a time.
        if (dataList.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void pickContact() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            // If no app can handle the pick intent, the exception is logged and nothing else
            // happens.
            startActivityForResult(intent, REQUEST_PICK_CONTACT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result for either request leaves the pending fields unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == REQUEST_PICK_CONTACT) {
            handleContactPicked(data);
        } else if (requestCode == REQUEST_LIGHT_CONFIG) {
            handleLightConfigResult(data);
        }
    }

    private void handleContactPicked(Intent data) {
        Context context = getActivity();
        if (context == null) return;

        Uri contactUri = data.getData();
        if (contactUri == null) return;

        // Both values start empty, so a missing column or a failed query leaves them blank, and a
        // blank phone stops the flow below.
        String name = "";
        String phone = "";

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(contactUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }

                // The contact id links the contact row to its rows in the Phone table.
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Only contacts flagged as having a number trigger the second query; otherwise
                // phone stays empty.
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor phoneCursor = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            new String[]{contactId}, null);
                    // Only the first phone row is used; for a contact with two numbers, whichever
                    // row the provider returns first is kept.
                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        int numberIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        if (numberIndex >= 0) {
                            phone = phoneCursor.getString(numberIndex);
                        }
                    }
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Contacts without a readable number are dropped silently, since entries are matched and
        // saved by phone number.
        if (StringUtils.isBlank(phone)) {
            return;
        }

        pendingName = name;
        pendingPhone = phone;

        // 跳转到灯光配置
        LightConfigActivity.edit(ContactLightFragment.this, DrawerManager.getDefaultDrawInfo(), REQUEST_LIGHT_CONFIG);
    }

    private void handleLightConfigResult(Intent data) {
        // A null result or a missing pending number cancels the save.
        DrawInfo drawInfo = LightConfigActivity.getResult(data);
        if (drawInfo == null || StringUtils.isBlank(pendingPhone)) {
            return;
        }

        ContactLightEntity entity = new ContactLightEntity();
        entity.setContactName(pendingName);
        entity.setPhoneNumber(pendingPhone);
        entity.setDrawInfo(drawInfo);

        // 检查是否已存在该号码
        ContactLightEntity existing = DbManager.getInstance().findContactLightByPhone(pendingPhone);
        // Carrying over the existing id lets saveContactLight update that row instead of adding a
        // second entry for the same number; a row found only by its last digits is another contact.
        if (existing != null && pendingPhone.equals(existing.getPhoneNumber())) {
            entity.setId(existing.getId());
        }

        DbManager.getInstance().saveContactLight(entity);
        // Reloading from the database picks up the new or updated row, in whatever order
        // listContactLight returns.
        loadData();

        // Cleared so that a later editor result without a fresh pick or row tap fails the blank
        // check and is ignored.
        pendingName = null;
        pendingPhone = null;
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.contact_light);
    }

    @Override
    public String getRightBtnText(Context context) {
        return context.getResources().getString(R.string.add_contact);
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        // The right-hand title button starts the add flow by opening the contact picker.
        return view -> {
            pickContact();
            return true;
        };
    }

    @Override
    protected String getName() {
        return "联系人灯光";
    }
}
