/*
 * Parcelable message pairing a callbackId, a numeric code and a message with a nested DataBean of
 * mobile and otp strings. writeToParcel writes callbackId, data, code and message in that order,
 * and the Parcel constructor reads them back in the same order, so the two must change together.
 * DataBean does the same for mobile and then otp. The CREATOR fields let Android rebuild either
 * type from a Parcel.
 */
package com.obterex.fun.funbase.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("all")
public class WebLoginModel implements Parcelable {

    private String callbackId;
    private DataBean data;
    private int code;
    private String message;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WebLoginModel() {
    }

    protected WebLoginModel(Parcel in) {
        callbackId = in.readString();
        // Uses DataBean's own class loader to resolve the nested type; a data that was null when
        // written comes back as null.
        data = in.readParcelable(DataBean.class.getClassLoader());
        code = in.readInt();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callbackId);
        // The flags are passed through to the nested bean unchanged.
        dest.writeParcelable(data, flags);
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        // Zero declares that the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<WebLoginModel> CREATOR = new Creator<WebLoginModel>() {
        @Override
        public WebLoginModel createFromParcel(Parcel in) {
            return new WebLoginModel(in);
        }

        @Override
        public WebLoginModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for Parcel to fill.
            return new WebLoginModel[size];
        }
    };

    public static class DataBean implements Parcelable {
        private String mobile;
        private String otp;

        public DataBean() {
        }

        /**
         * Must read mobile and then otp, the order in which writeToParcel below writes them.
         */
        protected DataBean(Parcel in) {
            mobile = in.readString();
            otp = in.readString();
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getOtp() {
            return otp;
        }

        public void setOtp(String otp) {
            this.otp = otp;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mobile);
            dest.writeString(otp);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by readParcelable in the outer Parcel constructor to rebuild the nested bean.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
