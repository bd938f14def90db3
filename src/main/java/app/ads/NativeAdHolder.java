/*
 * Groups the optional views of a native ad layout into one immutable holder, filled through the
 * nested Builder. Callers chain Builder setters to register whichever views the layout has, then
 * pass the builder to the public constructor, which reads each builder getter once and stores the
 * result in a final field. Any view may be left unset, so every getter can return null. The rating
 * view must be a View that also implements the Yandex Rating interface, and this is checked only
 * when it is set on the builder.
 */
package app.ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.mobile.ads.nativeads.Rating;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NativeAdHolder {
    @Nullable
    private final TextView title;
    @Nullable
    private final ImageView favicon;
    @Nullable
    private final TextView callToAction;
    @Nullable
    private final TextView price;
    @Nullable
    private final TextView body;
    @Nullable
    private final TextView domain;
    /**
     * Stored as a plain View. The View and Rating bound is enforced only by Builder.setRatingView,
     * which is what makes the cast in getRatingView hold.
     */
    @Nullable
    private final View ratingView;
    @Nullable
    private final ImageView icon;
    @Nullable
    private final TextView sponsored;
    @Nullable
    private final ImageView media;
    @Nullable
    private final TextView reviewCount;

    @Nullable
    private final TextView warning;

    @Nullable
    private final TextView age;

    /**
     * Takes a snapshot of all thirteen builder values. Setter calls made on the same builder
     * afterwards do not change this holder. The View objects themselves are shared, not copied.
     */
    private NativeAdHolder(Builder builder) {

        this.title = builder.getTitle();
        this.body = builder.getBody();
        this.callToAction = builder.getCallToAction();
        this.domain = builder.getDomain();
        this.icon = builder.getIcon();
        this.media = builder.getMedia();
        this.favicon = builder.getFavicon();
        this.price = builder.getPrice();
        this.ratingView = builder.getRatingView();
        this.sponsored = builder.getSponsored();
        this.reviewCount = builder.getReviewCount();
        this.warning = builder.getWarning();
        this.age = builder.getAge();
    }

    // Public entry point; the int argument is ignored.
    public NativeAdHolder(Builder builder, int unused) {
        // The builder must be non-null, because the private constructor calls its getters
        // directly.
        this(builder);
    }


    @Nullable
    public final TextView getSponsored() {
        return this.sponsored;
    }

    @Nullable
    public final ImageView getMedia() {
        return this.media;
    }

    @Nullable
    public final TextView getReviewCount() {
        return this.reviewCount;
    }

    @Nullable
    public final TextView getWarning() {
        return this.warning;
    }

    @Nullable
    public final TextView getAge() {
        return this.age;
    }

    @Nullable
    public final TextView getTitle() {
        return this.title;
    }

    @Nullable
    public final ImageView getFavicon() {
        return this.favicon;
    }

    @Nullable
    public final TextView getCallToAction() {
        return this.callToAction;
    }

    @Nullable
    public final TextView getPrice() {
        return this.price;
    }

    @Nullable
    public final TextView getBody() {
        return this.body;
    }

    @Nullable
    public final TextView getDomain() {
        return this.domain;
    }

    /**
     * T is chosen by the caller and erases to View, so the cast is unchecked here. If the caller's
     * chosen type does not match the stored view, the ClassCastException surfaces at the call
     * site. Returns null when no rating view was set.
     */
    @Nullable
    public final <T extends View & Rating> T getRatingView() {
        return (T) this.ratingView;
    }

    @Nullable
    public final ImageView getIcon() {
        return this.icon;
    }


    /**
     * Mutable collector whose fields all start as null. Setters can be called in any order and
     * repeated; the last value wins, and passing null clears a view. One builder can produce
     * several holders, each reflecting the builder's state at the moment it was constructed.
     */
    public static final class Builder {
        @Nullable
        private TextView title;
        @Nullable
        private ImageView favicon;
        @Nullable
        private TextView callToAction;
        @Nullable
        private TextView price;
        @Nullable
        private TextView body;
        @Nullable
        private TextView domain;
        @Nullable
        private View ratingView;
        @Nullable
        private ImageView icon;
        @Nullable
        private TextView sponsored;
        @Nullable
        private ImageView media;
        @Nullable
        private TextView reviewCount;

        /**
         * Like the other views, warning and age stay null unless their setters are called.
         */
        @Nullable
        private TextView warning;

        @Nullable
        private TextView age;



        @NotNull
        public final Builder setTitle(@Nullable TextView title) {
            this.title = title;
            return this;
        }

        @NotNull
        public final Builder setWarning(@Nullable TextView warning) {
            this.warning = warning;
            return this;
        }

        @NotNull
        public final Builder setAge(@Nullable TextView age) {
            this.age = age;
            return this;
        }

        @NotNull
        public final Builder setFavicon(@Nullable ImageView favicon) {
            this.favicon = favicon;
            return this;
        }

        @NotNull
        public final Builder setCallToAction(@Nullable TextView callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        @NotNull
        public final Builder setPrice(@Nullable TextView price) {
            this.price = price;
            return this;
        }

        @NotNull
        public final Builder setBody(@Nullable TextView body) {
            this.body = body;
            return this;
        }

        @NotNull
        public final Builder setDomain(@Nullable TextView domain) {
            this.domain = domain;
            return this;
        }

        @NotNull
        public final Builder setIcon(@Nullable ImageView icon) {
            this.icon = icon;
            return this;
        }

        @NotNull
        public final Builder setSponsored(@Nullable TextView sponsored) {
            this.sponsored = sponsored;
            return this;
        }
        /**
         * The intersection bound ensures the stored view also implements Rating, which the
         * holder's generic getRatingView relies on when it casts.
         */
        @NotNull
        public final <T extends View & Rating> Builder setRatingView(@Nullable T rating) {
            this.ratingView = rating;
            return this;
        }

        @NotNull
        public final Builder setMedia(@Nullable ImageView media) {
            this.media = media;
            return this;
        }

        @NotNull
        public final Builder setReviewCount(@Nullable TextView reviewCount) {
            this.reviewCount = reviewCount;
            return this;
        }


        @Nullable
        public final TextView getSponsored() {
            return this.sponsored;
        }

        @Nullable
        public final ImageView getMedia() {
            return this.media;
        }

        @Nullable
        public final TextView getReviewCount() {
            return this.reviewCount;
        }

        @Nullable
        public final TextView getWarning() {
            return this.warning;
        }

        @Nullable
        public final TextView getAge() {
            return this.age;
        }

        @Nullable
        public final TextView getTitle() {
            return this.title;
        }

        @Nullable
        public final ImageView getFavicon() {
            return this.favicon;
        }

        @Nullable
        public final TextView getCallToAction() {
            return this.callToAction;
        }

        @Nullable
        public final TextView getPrice() {
            return this.price;
        }

        @Nullable
        public final TextView getBody() {
            return this.body;
        }

        @Nullable
        public final TextView getDomain() {
            return this.domain;
        }

        /**
         * Unlike the holder's getter, this returns the view typed only as View. Code that needs
         * the Rating methods must obtain the view through the built holder or cast it itself.
         */
        @Nullable
        public final View getRatingView() {
            return this.ratingView;
        }

        @Nullable
        public final ImageView getIcon() {
            return this.icon;
        }

    }
}
