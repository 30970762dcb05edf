/*
 * Debug dialog that lists seven fixed server environments as radio buttons and stores the matching
 * URLs when one is chosen. On creation it inflates one item per environment, gives each button its
 * list index as view ID, attaches the change listener, and then tries to check the button whose
 * text matches the saved environment key. A change writes a base API URL, six H5 page URLs and the
 * environment key to PrefsCache, or empty strings for an ID outside the list. When the dialog is
 * dismissed the host activity is told if it implements DismissListener.
 */
package com.obterex.fun.funbase.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obterex.fun.funbase.R;
import com.zhuge.CommonUtils;
import com.zhuge.PrefsCache;

import java.util.Arrays;
import java.util.List;

/**
 * @desc 开发  ---  测试服务器环境切换弹窗
 */
public class BaseDebugDialog extends DialogFragment {

    /**
     * List order is the mapping from radio button ID to environment: populateEnvironments gives
     * each button its index as ID and applyEnvironment reads the key back by that index, so
     * "test2" is ID 2; reordering or inserting entries shifts that mapping.
     */
    private final List<String> environments = Arrays.asList(
            "test0", "test1", "test2", "test3", "test4", "test5", "uat");
    private RadioGroup environmentGroup;
    /**
     * Kept from onCreateDialog so populateEnvironments can inflate the item rows.
     */
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        inflater = getActivity().getLayoutInflater();
        // Inflated without a parent; the builder then takes the view as the dialog's content.
        View view = inflater.inflate(R.layout.layout_base_debug_dialog, null);
        initViews(view);
        builder.setView(view);
        return builder.create();
    }

    private void initViews(View view) {
        environmentGroup = view.findViewById(R.id.base_debug_dialog_rg);
        populateEnvironments();
    }

    private void populateEnvironments() {
        // Clearing first keeps a repeated call from adding a second set of buttons.
        if (environmentGroup.getChildCount() > 0) {
            environmentGroup.removeAllViews();
        }
        View view;
        final int size = environments.size();
        for (int i = 0; i < size; ++i) {
            view = inflater.inflate(R.layout.layout_base_debug_item, null);
            RadioButton radioButton = view.findViewById(R.id.rb_base_environment_item);
            // IDs run 0 to 6, matching list indices, which applyEnvironment depends on.
            radioButton.setId(i);
            radioButton.setText(environments.get(i));
            view.setTag(environments.get(i));
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            environmentGroup.addView(view);
        }
        // The listener is attached before the saved key is restored, so a button checked there
        // goes through applyEnvironment just as a tap would and rewrites the stored URLs.
        bindListeners();
        restoreSavedEnvironment();
    }

    private void restoreSavedEnvironment() {
        // An empty default means that on first use nothing is checked and nothing is written.
        String selectedEnvironmentKey = PrefsCache.getInstance().getStringOrDefault("debug_base_select_environment", "");
        if(!TextUtils.isEmpty(selectedEnvironmentKey)) {
            checkEnvironment(selectedEnvironmentKey);
        }
    }

    /**
     * Matches by the button's displayed text, not its ID; only direct children that are themselves
     * RadioButtons are compared, and the first match is checked before returning.
     */
    private void checkEnvironment(String environment) {
        int count = environmentGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            if(!(environmentGroup.getChildAt(i) instanceof RadioButton)) continue;
            RadioButton radioButton = (RadioButton) environmentGroup.getChildAt(i);
            if (TextUtils.equals(environment, radioButton.getText())) {
                radioButton.setChecked(true);
                return;
            }
        }
    }

    private void bindListeners() {
        // applyEnvironment receives the group and the newly checked ID, which is the list index
        // set in populateEnvironments.
        environmentGroup.setOnCheckedChangeListener(this::applyEnvironment);
    }

    /**
     * Every value starts empty, so any ID outside the list clears all eight keys. Example:
     * RadioGroup reports -1 when its check is cleared; that fails the range test and all eight
     * prefs are written as empty strings.
     */
    private void applyEnvironment(RadioGroup group, int checkedId) {
        String baseUrl = "", baseH5LiveUrl = "", baseH5UserUrl = "", baseH5WorkUrl = "", baseH5SuperUrl = "", baseH5AcUrl = "", baseH5PayUrl = "",
                selectedEnvironmentKey = "";
        if(checkedId >= 0 && checkedId < environments.size()) {
            selectedEnvironmentKey = environments.get(checkedId);
            // Each case fills the shared host template per service; not every service uses the
            // environment's own prefix, for example test1 uses mtest1 only for the live page and
            // mtest0 for the other five H5 URLs.
            switch (selectedEnvironmentKey) {
                case "test0":
                    baseUrl = String.format("http://%s.dev-host.example/", "wirelesstest0");
                    baseH5LiveUrl = String.format("http://live.%s.dev-host.example/", "mtest0");
                    baseH5UserUrl = String.format("http://user.%s.dev-host.example/", "mtest0");
                    baseH5WorkUrl = String.format("http://work.%s.dev-host.example/", "mtest0");
                    baseH5SuperUrl = String.format("http://super.%s.dev-host.example/", "mtest0");
                    // The ac entry is a full page path rather than a base ending in a slash,
                    // unlike the other six URLs.
                    baseH5AcUrl = String.format("http://ac.%s.dev-host.example/page/register-protocol", "mtest0");
                    baseH5PayUrl = String.format("http://pay.%s.dev-host.example/", "mtest0");
                    break;
                case "test1":
                    baseUrl = String.format("http://%s.dev-host.example/", "wirelessapi.test1");
                    baseH5LiveUrl = String.format("http://live.%s.dev-host.example/", "mtest1");
                    baseH5UserUrl = String.format("http://user.%s.dev-host.example/", "mtest0");
                    baseH5WorkUrl = String.format("http://work.%s.dev-host.example/", "mtest0");
                    baseH5SuperUrl = String.format("http://super.%s.dev-host.example/", "mtest0");
                    baseH5AcUrl = String.format("http://ac.%s.dev-host.example/page/register-protocol", "mtest0");
                    baseH5PayUrl = String.format("http://pay.%s.dev-host.example/", "mtest0");
                    break;
                case "test2":
                    baseUrl = String.format("http://%s.dev-host.example/", "wirelessapi.test2");
                    baseH5LiveUrl = String.format("http://live.%s.dev-host.example/", "test2");
                    baseH5UserUrl = String.format("http://user.%s.dev-host.example/", "test2");
                    baseH5WorkUrl = String.format("http://work.%s.dev-host.example/", "mtest0");
                    baseH5SuperUrl = String.format("http://super.%s.dev-host.example/", "mtest0");
                    baseH5AcUrl = String.format("http://ac.%s.dev-host.example/page/register-protocol", "mtest0");
                    baseH5PayUrl = String.format("http://pay.%s.dev-host.example/", "mtest0");
                    break;
                case "test3":
                    baseUrl = String.format("http://%s.dev-host.example/", "wirelessapi.test3");
                    baseH5LiveUrl = String.format("http://live.%s.dev-host.example/", "m.test3");
                    baseH5UserUrl = String.format("http://user.%s.dev-host.example/", "m.test3");
                    baseH5WorkUrl = String.format("http://work.%s.dev-host.example/", "test3");
                    baseH5SuperUrl = String.format("http://super.%s.dev-host.example/", "test3");
                    baseH5AcUrl = String.format("http://ac.%s.dev-host.example/page/register-protocol", "m.test3");
                    baseH5PayUrl = String.format("http://pay.%s.dev-host.example/", "test3");
                    break;
                case "test4":
                    baseUrl = String.format("http://%s.dev-host.example/", "wirelessapi.test4");
                    baseH5LiveUrl = String.format("http://live.%s.dev-host.example/", "m.test4");
                    baseH5UserUrl = String.format("http://user.%s.dev-host.example/", "m.test4");
                    baseH5WorkUrl = String.format("http://work.%s.dev-host.example/", "test4");
                    baseH5SuperUrl = String.format("http://super.%s.dev-host.example/", "test4");
                    baseH5AcUrl = String.format("http://ac.%s.dev-host.example/page/register-protocol", "m.test4");
                    baseH5PayUrl = String.format("http://pay.%s.dev-host.example/", "test4");
                    break;
                case "test5":
                    baseUrl = String.format("http://%s.dev-host.example/", "wirelessapi.test5");
                    baseH5LiveUrl = String.format("http://live.%s.dev-host.example/", "m.test5");
                    baseH5UserUrl = String.format("http://user.%s.dev-host.example/", "m.test5");
                    baseH5WorkUrl = String.format("http://work.%s.dev-host.example/", "mtest0");
                    baseH5SuperUrl = String.format("http://super.%s.dev-host.example/", "mtest0");
                    baseH5AcUrl = String.format("http://ac.%s.dev-host.example/page/register-protocol", "m.test5");
                    baseH5PayUrl = String.format("http://pay.%s.dev-host.example/", "m.test5");
                    break;
                case "uat":
                    baseUrl = String.format("http://%s.dev-host.example/", "wirelessapi.uat");
                    baseH5LiveUrl = String.format("http://live.%s.dev-host.example/", "m.uat");
                    baseH5UserUrl = String.format("http://user.%s.dev-host.example/", "m.uat");
                    baseH5WorkUrl = String.format("http://work.%s.dev-host.example/", "uat");
                    baseH5SuperUrl = String.format("http://super.%s.dev-host.example/", "uat");
                    baseH5AcUrl = String.format("http://ac.%s.dev-host.example/page/register-protocol", "m.uat");
                    baseH5PayUrl = String.format("http://pay.%s.dev-host.example/", "uat");
                    break;
                // Only reachable if the list gains an entry with no case here; the key is reset so
                // it is stored empty along with the empty URLs.
                default:
                    selectedEnvironmentKey = "";
            }
        }
        // All eight keys are written on every change, empty ones included, with the environment
        // key last; restoreSavedEnvironment reads that key the next time the dialog is built.
        PrefsCache.getInstance().putString("debug_base_url", baseUrl);
        PrefsCache.getInstance().putString("debug_base_h5_live_url", baseH5LiveUrl);
        PrefsCache.getInstance().putString("debug_base_h5_user_url", baseH5UserUrl);
        PrefsCache.getInstance().putString("debug_base_h5_work_url", baseH5WorkUrl);
        PrefsCache.getInstance().putString("debug_base_h5_super_url", baseH5SuperUrl);
        PrefsCache.getInstance().putString("debug_base_h5_ac_url", baseH5AcUrl);
        PrefsCache.getInstance().putString("debug_base_h5_pay_url", baseH5PayUrl);
        PrefsCache.getInstance().putString("debug_base_select_environment", selectedEnvironmentKey);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host is notified only when the activity implements DismissListener; otherwise
        // dismissal passes silently.
        if (getActivity() instanceof DismissListener) {
            ((DismissListener) getActivity()).onDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart: 320 dp wide, converted to pixels by CommonUtils.dpToPx, with the
        // height wrapping the content; both the dialog and its window are checked for null first.
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            if (null != dialog.getWindow()) {
                dialog.getWindow().setLayout(CommonUtils.dpToPx(getActivity(), 320.0), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Callback a host activity may implement to learn when this dialog closes.
     */
    public interface DismissListener {
        void onDismissed();
    }
}
