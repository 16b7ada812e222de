/*
 * Holds a user profile that Gson fills in and that can travel through an Android Parcel. The
 * avatar URLs are derived from profileImageUrls, a comma-separated list. parseProfileImageUrls
 * splits that list into default, large and original URLs, and it runs lazily when a getter finds
 * its field null. equals and hashCode look only at userId. The Parcel constructor and
 * writeToParcel must list fields in the same order; nullable enums and the Date are written as -1
 * when null.
 */
package com.sollenex.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class User implements Parcelable {

    //用户ID
    @Expose
    @SerializedName(value = "id")
    public long userId;

    //用户类型
    @Expose
    private int type;

    //是否通过实名认证
    @Expose
    @SerializedName("verified_realname")
    private boolean verifiedRealName;

    //用户昵称
    @Expose
    @SerializedName("screen_name")
    public String screenName;

    /**
     * Returns "" for a missing name, so callers can show it without a null check.
     */
    public final String getScreenName() {
        return screenName == null ? "" : screenName;
    }

    //描述
    @Expose
    private String description;

    //个性域名
    @Expose
    private String domain;

    //性别
    @Expose
    private Gender gender = Gender.UNKNOW;

    /**
     * JSON values "m", "f" and "n" map to these constants. The ordinal is written to the Parcel,
     * so reordering the constants changes what saved parcels mean.
     */
    public enum Gender {
        @SerializedName("m")
        MALE,

        @SerializedName("f")
        FEMALE,

        @SerializedName("n")
        UNKNOW
    }

    //省份
    @Expose
    private String province;

    //城市
    @Expose
    private String city;

    //其他城市地址的名字
    @Expose
    private String location;

    //博客地址
    @Expose
    private String blogUrl;

    /**
     * Prefix joined in front of relative image paths by parseProfileImageUrls.
     */
    @Expose
    private String photoDomain;

    @Expose
    @SerializedName(value = "profile_image_url")
    public String profileImageUrls;

    /**
     * Expects a non-null list; both getters check for null before calling. With a single entry,
     * all three URLs are built from photoDomain plus that entry. For example, photoDomain "D/" and
     * entry "p" give "D/p!50x50.png", "D/p!180x180.png" and "D/p". With several entries, each one
     * is sorted by its text, and entries that fit none of the cases are ignored.
     */
    public final void parseProfileImageUrls(String imageUrls) {
        // split drops trailing empty pieces. The input "," therefore yields no entries and sets
        // nothing, while "" yields one empty entry and takes the single-entry branch.
        String[] dd = imageUrls.split(",");
        String size50 = "50x50";
        String size180 = "180x180";
        if (dd.length == 1) {
            this.profileDefaultImageUrl = String.format("%s%s!50x50.png",
                    this.photoDomain, dd[0]);
            this.profileLargeImageUrl = String.format("%s%s!180x180.png",
                    this.photoDomain, dd[0]);
            this.profileOriginImageUrl = String.format("%s%s",
                    this.photoDomain, dd[0]);
        } else if (dd.length > 0) {
            for (String imageUrl : dd) {
                String domain = this.photoDomain;
                if (imageUrl.matches("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")) {
                    domain = "";
                }
                // The checks run in this order, so an entry that contains both sizes becomes the
                // default URL. An entry that has neither size but contains "!" is skipped.
                if (imageUrl.contains(size50)) {
                    profileDefaultImageUrl = domain + imageUrl;
                } else if (imageUrl.contains(size180)) {
                    profileLargeImageUrl = domain + imageUrl;
                } else if (!imageUrl.contains("!")) {
                    profileOriginImageUrl = domain + imageUrl;
                }
            }
        }
    }

    @Expose
    public String profileDefaultImageUrl;

    /**
     * Parses on first use, which also fills the large and original fields. A URL that contains the
     * shared default-avatar path comes back as null, so callers treat a placeholder avatar as no
     * avatar.
     */
    public final String getProfileDefaultImageUrl() {
        if (profileDefaultImageUrl == null && profileImageUrls != null) {
            parseProfileImageUrls(profileImageUrls);
        }
        return (profileDefaultImageUrl != null && profileDefaultImageUrl
                .contains("community/default/avatar.png")) ? null
                : profileDefaultImageUrl;
    }

    /** The avatar shown in lists: the small default image. */
    public final String getAvatarUrl() {
        return getProfileDefaultImageUrl();
    }

    /**
     * Has no lazy getter: it stays null until Gson supplies it or a call to
     * getProfileDefaultImageUrl or getProfileOriginImageUrl runs the parse.
     */
    @Expose
    public String profileLargeImageUrl;

    @Expose
    private String profileOriginImageUrl;

    /**
     * Works like getProfileDefaultImageUrl. If the list has no entry without "!", this field stays
     * null and every call parses the list again.
     */
    public final String getProfileOriginImageUrl() {
        if (profileOriginImageUrl == null && profileImageUrls != null) {
            parseProfileImageUrls(profileImageUrls);
        }
        return (profileOriginImageUrl != null && profileOriginImageUrl
                .contains("community/default/avatar.png")) ? null
                : profileOriginImageUrl;
    }

    //关注的用户数量
    @Expose
    private int followersCount;

    //关注
    @Expose
    private int friendsCount;

    //发言的数量
    @Expose
    private int statusesCount;

    //添加的股票数量
    @Expose
    private int stocksCount;

    //用户创建时间
    @Expose
    public Date createdAt;

    //喜欢的数量
    @Expose
    private int favouritesCount;

    //参与的组合数量
    @Expose
    private int cubeCount;

    //是否为认证用户
    @Expose
    public boolean verified;

    //认证用户类型
    @Expose
    @SerializedName("verified_type")
    private VerifyType verifyType;

    //认证用户描述
    @Expose
    private String verifiedDescription;

    //推荐等级
    @Expose
    private String recommend;

    //推荐原因
    @Expose
    @SerializedName("recommend_reason")
    private String recommendReason;

    //共同关注个数
    @Expose
    private int commonCount;

    //在当前股票的帖子的数量
    @Expose
    @SerializedName("stock_status_count")
    private int stockStatusCount;

    @Expose
    private String step = null;

    @Expose
    private boolean following = false;

    @Expose
    private boolean followMe = false;

    //用户备注
    @Expose
    public String remark = null;

    //是否正在被黑名单
    @Expose
    private boolean blocking = false;

    //该用户的拉黑状态
    @Expose
    @SerializedName(value = "block_status")
    private int blockStatus = 0;

    //用户备注的拼音
    @Expose
    @SerializedName(value = "name_pinyin")
    private String pinyinRemark = null;

    @Expose
    @SerializedName(value = "screenname_pinyin")
    private String pinyinScreenName = null;

    @Expose
    public String telephone = null;

    @Expose
    public boolean anonymous;

    /**
     * Gson uses this constructor, which keeps the field initializers such as the gender default
     * and the false flags.
     */
    public User() {
    }

    @Override
    public boolean equals(Object o) {
        // Two users are equal when their userId matches; no other field is compared.
        return o != null && o instanceof User && userId == ((User) o).userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, which keeps the hash consistent with equals. For userId
        // 5: 5 ^ 0 = 5, times 37 is 185.
        return (int) (37 * (userId ^ (userId >>> 32)));
    }

    @Override
    public String toString() {
        return "User{" +
                "userId=" + userId +
                ", type=" + type +
                ", verifiedRealName=" + verifiedRealName +
                ", screenName='" + screenName + '\'' +
                ", description='" + description + '\'' +
                ", domain='" + domain + '\'' +
                ", gender=" + gender +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", location='" + location + '\'' +
                ", blogUrl='" + blogUrl + '\'' +
                ", profileImageUrl='" + profileDefaultImageUrl + '\'' +
                ", profileLargeImageUrl='" + profileLargeImageUrl + '\'' +
                ", followersCount=" + followersCount +
                ", friendsCount=" + friendsCount +
                ", statusesCount=" + statusesCount +
                ", stocksCount=" + stocksCount +
                ", createdAt=" + createdAt +
                ", favouritesCount=" + favouritesCount +
                ", cubeCount=" + cubeCount +
                ", verified=" + verified +
                ", verifyType=" + verifyType +
                ", verifiedDescription='" + verifiedDescription + '\'' +
                ", step='" + step + '\'' +
                ", following=" + following +
                ", followMe=" + followMe +
                ", recommend='" + recommend + '\'' +
                ", recommendReason='" + recommendReason + '\'' +
                ", commonCount=" + commonCount +
                ", stockStatusCount=" + stockStatusCount +
                ", remark='" + remark + '\'' +
                ", blocking=" + blocking +
                ", blockStatus=" + blockStatus +
                ", pinyinRemark='" + pinyinRemark + '\'' +
                ", pinyinScreenName='" + pinyinScreenName + '\'' +
                ", telephone='" + telephone + '\'' +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a Parcel has no field
     * names. A -1 for gender or verifyType restores null, and any other value indexes values().
     * createdAt comes back null for -1, which includes a Date whose time was exactly -1.
     */
    protected User(Parcel in) {
        userId = in.readLong();
        type = in.readInt();
        verifiedRealName = in.readByte() != 0;
        screenName = in.readString();
        description = in.readString();
        domain = in.readString();
        int tmpGender = in.readInt();
        gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        province = in.readString();
        city = in.readString();
        location = in.readString();
        blogUrl = in.readString();
        photoDomain = in.readString();
        profileImageUrls = in.readString();
        profileDefaultImageUrl = in.readString();
        profileLargeImageUrl = in.readString();
        profileOriginImageUrl = in.readString();
        followersCount = in.readInt();
        friendsCount = in.readInt();
        statusesCount = in.readInt();
        stocksCount = in.readInt();
        long createTime = in.readLong();
        createdAt = createTime != -1 ? new Date(createTime) : null;
        favouritesCount = in.readInt();
        cubeCount = in.readInt();
        verified = in.readByte() != 0;
        int tmpVerifyType = in.readInt();
        verifyType = tmpVerifyType == -1 ? null : VerifyType.values()[tmpVerifyType];
        verifiedDescription = in.readString();
        step = in.readString();
        following = in.readByte() != 0;
        followMe = in.readByte() != 0;
        recommend = in.readString();
        recommendReason = in.readString();
        commonCount = in.readInt();
        stockStatusCount = in.readInt();
        remark = in.readString();
        blocking = in.readByte() != 0;
        blockStatus = in.readInt();
        pinyinRemark = in.readString();
        pinyinScreenName = in.readString();
        telephone = in.readString();
        anonymous = in.readByte() == 0 ? false : true;
    }

    /**
     * Booleans go out as bytes, nullable enums as their ordinal or -1, and the Date as epoch
     * milliseconds or -1. A new field must be added at the same position here and in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(userId);
        out.writeInt(type);
        out.writeByte((byte) (verifiedRealName ? 1 : 0));
        out.writeString(screenName);
        out.writeString(description);
        out.writeString(domain);
        out.writeInt(gender == null ? -1 : gender.ordinal());
        out.writeString(province);
        out.writeString(city);
        out.writeString(location);
        out.writeString(blogUrl);
        out.writeString(photoDomain);
        out.writeString(profileImageUrls);
        out.writeString(profileDefaultImageUrl);
        out.writeString(profileLargeImageUrl);
        out.writeString(profileOriginImageUrl);
        out.writeInt(followersCount);
        out.writeInt(friendsCount);
        out.writeInt(statusesCount);
        out.writeInt(stocksCount);
        out.writeLong(createdAt != null ? createdAt.getTime() : -1);
        out.writeInt(favouritesCount);
        out.writeInt(cubeCount);
        out.writeByte((byte) (verified ? 1 : 0));
        out.writeInt(verifyType != null ? verifyType.ordinal() : -1);
        out.writeString(verifiedDescription);
        out.writeString(step);
        out.writeByte((byte) (following ? 1 : 0));
        out.writeByte((byte) (followMe ? 1 : 0));
        out.writeString(recommend);
        out.writeString(recommendReason);
        out.writeInt(commonCount);
        out.writeInt(stockStatusCount);
        out.writeString(remark);
        out.writeByte((byte) (blocking ? 1 : 0));
        out.writeInt(blockStatus);
        out.writeString(pinyinRemark);
        out.writeString(pinyinScreenName);
        out.writeString(telephone);
        out.writeByte((byte) (anonymous ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild a User, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
