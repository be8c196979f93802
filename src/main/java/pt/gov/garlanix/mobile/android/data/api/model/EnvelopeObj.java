package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Generic response wrapper holding a numeric code, a typed result and a message.
 * UsersAuthenticator reads msg.
 */
public class EnvelopeObj<T> {

    @SerializedName("codigo")
    public int code;

    @SerializedName("result")
    public T result;

    @SerializedName("msg")
    public String msg;
}
