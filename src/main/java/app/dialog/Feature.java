/*
 * Describes a named feature with a version and writes it to a Parcel in the safe-parcel field
 * layout that CREATOR reads back. Equality, hashing and toString all go through getVersion, so a
 * feature built with version -1 behaves as if its version were the legacy int.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class Feature extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();
    private final String name;
    @Deprecated
    private final int legacyVersion;
    private final long version;

    public Feature(String name, int legacyVersion, long version) {
        this.name = name;
        this.legacyVersion = legacyVersion;
        this.version = version;
    }

    public String getName() {
        return this.name;
    }

    // A version of -1 means only the legacy version is set
    public long getVersion() {
        return this.version == -1L ? this.legacyVersion : this.version;
    }

    public boolean equals(Object object) {
        if (object instanceof Feature) {
            Feature feature = (Feature)object;
            // Names match when both are null or are equal by value; for example ("x", 5, -1)
            // equals ("x", 0, 5) because both report version 5.
            return (this.getName() != null && this.getName().equals(feature.getName()) || this.getName() == null && feature.getName() == null) && this.getVersion() == feature.getVersion();
        }
        return false;
    }

    public int hashCode() {
        // Hashes the same name and effective version that equals compares, so equal features hash
        // alike.
        return Objects.hashCode(new Object[]{this.getName(), this.getVersion()});
    }

    public String toString() {
        Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
        toStringHelper.add("name", this.getName());
        toStringHelper.add("version", this.getVersion());
        return toStringHelper.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.getName(), false);
        SafeParcelWriter.writeInt(parcel, 2, this.legacyVersion);
        // Field 3 holds the effective version, so a -1 passed to the constructor is written as the
        // legacy value instead.
        SafeParcelWriter.writeLong(parcel, 3, this.getVersion());
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
