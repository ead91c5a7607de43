package unnamed

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A vehicle of a brand, handed to the details screen as a Parcelable.
 */
@Parcelize
data class VehiclesItem(
    @SerializedName("vehicle_name")
    val vehicleName: String? = null,

    @SerializedName("model")
    val model: String? = null,

    @SerializedName("year")
    val year: String? = null,

    @SerializedName("photo")
    val photo: String? = null,

    @SerializedName("features")
    val features: List<FeaturesItem>? = null
) : Parcelable
