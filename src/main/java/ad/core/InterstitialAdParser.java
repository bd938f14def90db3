/*
 * Turns an ad response into interstitial display data and decides whether it is a usable fill.
 * isSuccess copies fields from the first item. Depending on the creative type, it then either
 * resolves markup or parses and validates VAST, recording any failure in errorCode and
 * errorMessage. parseVideoExt supplies the video extension that parseVast later hands to
 * VastValidator.
 */
package ad.core;

import android.text.TextUtils;

import com.dravavo.entity.DravaVoItemBean;
import com.dravavo.entity.AlxInterstitialUIData;
import com.dravavo.net.lib.AlxResponseBean;

import model.VastParser;
import model.VastValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdParser extends AdLoader<AlxInterstitialUIData> {

    @Override
    public boolean isSuccess(AlxResponseBean info) {
        // A null response or an empty item list counts as no fill and gets code 1102.
        if(info == null || info.try_ == null || info.try_.isEmpty()) {
            this.errorCode = 1102;
            this.errorMessage = "error:No fill, null response!";
            return false;
        }

        DravaVoItemBean ad = info.try_.get(0);
        if(ad == null){
            this.errorCode = 1102;
            this.errorMessage = "error:No fill, null response!";
            return false;
        }
        // Only the first item is used; any other items in the list are ignored.
        data = new AlxInterstitialUIData();
        data.do__2 = info.new_;
        data.if__2 = ad.try_;
        data.for_ = ad.goto_;
        data.new_ = ad.this_;
        data.try_ = ad.break_;
        data.else_ = ad.class_;
        data.case_ = ad.catch_;
        data.goto_ = ad.const_;
        data.break_ = ad.super_;
        data.this_ = ad.final_;
        // creative type 1 is markup, 3 is VAST video
        switch (ad.case_) {
            case 1:
                applyAdMarkup(data, ad);
                data.catch_ = 1;
                break;
            case 3:
                parseVast(data, ad);
                data.catch_ = 2;
                break;
        }
        // Other creative types leave catch_ as the new object holds it, which ends in error 1104
        // when that value is neither 1 nor 2.
        if (data.catch_ == 1) {
            if (TextUtils.isEmpty(data.class_)) {
                this.errorCode = 1102;
                this.errorMessage = "error: No fill, adm is empty!";
                return false;
            }
        } else if (data.catch_ == 2) {
            // A null const_ reports 1102 here even when parseVast had set 1106 or a validator
            // code, because this overwrites that code.
            if (data.const_ == null) {
                this.errorCode = 1102;
                this.errorMessage = "error: No fill, adm is empty!";
                return false;
            }
        } else {
            this.errorCode = 1104;
            this.errorMessage = "data in wrong format";
            return false;
        }
        return true;
    }


    /**
     * apply adm
     */
    private void applyAdMarkup(AlxInterstitialUIData data, DravaVoItemBean ad) {
        // Writes through this.data, which is the same object isSuccess passes in as data.
        if (ad == null) return;
        String markup = AdMarkupResolver.resolve(ad.else_, data);
        this.data.class_ = markup;
    }

    private void parseVast(AlxInterstitialUIData data, DravaVoItemBean ad) {
        // Clears any earlier error so that a successful parse leaves errorCode at 0.
        errorCode = 0;
        errorMessage = null;

        VastParser vastParser = new VastParser();
        vastParser.parse(ad.else_);
        if (vastParser.getResult() == null) {
            errorCode = 1106;
            errorMessage = "Parse Vast Xml error";
        } else {
            VastValidator vastValidator = new VastValidator(interstitialListener, ad.throw_);
            boolean validate = vastValidator.validate(ad.else_, null);
            if (!validate) {
                errorCode = vastValidator.getErrorCode();
                errorMessage = vastValidator.getErrorMessage();
                return;
            }
            data.const_ = vastValidator.getResult();
        }
    }

    @Override
    protected void parseVideoExt(DravaVoItemBean adItem, JSONObject ad) throws JSONException {
        if (ad.has("video_ext")) {
            // Stored on the item as throw_, which parseVast passes to VastValidator together with
            // interstitialListener.
            adItem.throw_ = VideoExtParser.parse(ad.getJSONObject("video_ext"));
        }
    }
}
