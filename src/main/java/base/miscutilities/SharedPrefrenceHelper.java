/*
 * Wraps one private preferences file, "AppSettings". Model objects go through Gson as JSON strings
 * under fixed keys, while getVal and putVal store plain strings under the caller's keys. Writes
 * use apply, so they return at once and reach disk in the background.
 */
package base.miscutilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the settings, the saved cards (as JSON) and plain per-booking values in the app's
 * preferences file.
 */
public class SharedPrefrenceHelper {
    private static final String PREFS_NAME = "AppSettings";
    private static final String KEY_SETTINGS = "settingModel";
    private static final String KEY_CARD = "cardModel";
    private static final String KEY_CARD_JUDO = "cardJudoModel";
    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    public SharedPrefrenceHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SettingsModel getSettingModel() {
        SettingsModel model = get(KEY_SETTINGS, SettingsModel.class);
        // Never returns null: with nothing stored, a new SettingsModel with all fields unset is
        // returned.
        return model == null ? new SettingsModel() : model;
    }

    public void putSettingModel(SettingsModel model) {
        // A null model is ignored and the stored settings stay as they were.
        if (model != null)
            put(KEY_SETTINGS, model);
    }

    /**
     * @return the value, "" when none is stored
     */
    public String getVal(String key) {
        // Caller keys share the file with the model keys, so using a key such as "settingModel"
        // would overwrite the stored settings.
        return mPrefs.getString(key, "");
    }

    public void putVal(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public CardDetailsModel getCardModel() {
        return get(KEY_CARD, CardDetailsModel.class);
    }

    public void putCardModel(CardDetailsModel model) {
        put(KEY_CARD, model);
    }

    public void removeCardModel() {
        mPrefs.edit().remove(KEY_CARD).apply();
    }

    public CardJudoModel getCardJudoModel() {
        return get(KEY_CARD_JUDO, CardJudoModel.class);
    }

    public void saveCardJudoModel(CardJudoModel model) {
        put(KEY_CARD_JUDO, model);
    }

    private <T> T get(String key, Class<T> type) {
        // With no stored value, Gson receives null and returns null, so the card getters return
        // null when nothing is saved.
        return mGson.fromJson(mPrefs.getString(key, null), type);
    }

    private void put(String key, Object model) {
        mPrefs.edit().putString(key, mGson.toJson(model)).apply();
    }
}
