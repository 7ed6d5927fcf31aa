/*
 * Lets the user name two memory positions of up to four characters each, keeps them locally as
 * JSON and sends them to the server. onCreate wires the toolbar back arrow to close the screen and
 * fills both fields from the stored JSON. A save click passes both field texts to saveMemoryNames,
 * which validates them, stores them and fires SleepRequests.setMemoryPositions. The reply arrives
 * in requestData, which closes the screen or shows the returned message.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.RemoteMemoryPosition;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_set_memory_name)
public class SetMemoryNameActivity extends Base2Activity {

    @ViewInject(R.id.et_final_memory_1_tip)
    public EditText memoryOneEdit;
    @ViewInject(R.id.et_final_memory_2_tip)
    public EditText memoryTwoEdit;
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar7;

    @Event(R.id.tv_final_memory_save)
    private void onSaveClicked(View view) {
        // When FastClickGuard reports a repeated click, the save is skipped so a quick double tap
        // does not send two requests.
        if (FastClickGuard.isFastClick()) {
            return;
        }
        saveMemoryNames(memoryOneEdit.getText().toString(), memoryTwoEdit.getText().toString());
    }

    private void saveMemoryNames(String memoryOne, String memoryTwo) {
        // The combined case is tested first so two overlong names give one toast; for example
        // "abcde" with "xy" reaches only the hint_1 branch, and exactly four characters passes.
        if (memoryOne.length() > 4 && memoryTwo.length() > 4) {
            AppUtils.showCenterToast(SetMemoryNameActivity.this, getResources().getString(R.string.bed_name_hint_all));
            return;
        } else if (memoryOne.length() > 4) {
            AppUtils.showCenterToast(SetMemoryNameActivity.this, getResources().getString(R.string.bed_name_hint_1));
            return;
        } else if (memoryTwo.length() > 4) {
            AppUtils.showCenterToast(SetMemoryNameActivity.this, getResources().getString(R.string.bed_name_hint_2));
            return;
        }

        // Blank names fall back to the shared default string, so two blank fields are saved as two
        // identical names.
        if(memoryOne.length()==0){
            memoryOne=getResources().getString(R.string.memory);
        }
        if(memoryTwo.length()==0){
            memoryTwo=getResources().getString(R.string.memory);
        }
        RemoteMemoryPosition remoteMemoryPosition = new RemoteMemoryPosition();
        remoteMemoryPosition.deviceId = (String) SharedPrefs.get(SetMemoryNameActivity.this, "deviceid", "");
        remoteMemoryPosition.memoryTwo = memoryTwo;
        remoteMemoryPosition.memoryOne = memoryOne;
        // The JSON is written before the request is sent, so restoreMemoryNames shows these names
        // next time even if the server later reports an error.
        SharedPrefs.put(SetMemoryNameActivity.this, "memory_one_text", JsonUtils.toJson(remoteMemoryPosition));
        SleepRequests.setMemoryPositions(SetMemoryNameActivity.this,
                (String) SharedPrefs.get(SetMemoryNameActivity.this, "loginname", ""),
                (String) SharedPrefs.get(SetMemoryNameActivity.this, "deviceid", ""),
                memoryOne, memoryTwo);
    }

    private void restoreMemoryNames() {
        try {
            // Nothing is stored on first use, so parsing the empty default or reading fields of a
            // null result can throw; the catch only prints it and the fields stay as laid out.
            RemoteMemoryPosition remoteMemoryPosition = JsonUtils.fromJson((String) SharedPrefs.get(SetMemoryNameActivity.this, "memory_one_text", ""), RemoteMemoryPosition.class);
            memoryOneEdit.setText(remoteMemoryPosition.memoryOne);
            memoryTwoEdit.setText(remoteMemoryPosition.memoryTwo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar7.setNavigationIcon(R.mipmap.icon_back);
        toolbar7.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.finishActivity(SetMemoryNameActivity.this);
            }
        });
        restoreMemoryNames();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void requestData(ValueHolder valueHolder) {
        super.requestData(valueHolder);
        switch (valueHolder.getCode()) {
            // result of the save-memory-names request
            case 187:
                // A count of zero closes the screen; any other count shows getData, cast to
                // String, as the toast text.
                if (valueHolder.getCount() == 0) {
                    ActivityNavigator.finishActivity(SetMemoryNameActivity.this);
                } else {
                    AppUtils.showCenterToast(SetMemoryNameActivity.this, (String) valueHolder.getData());
                }
                break;
        }
    }
}
