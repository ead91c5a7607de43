package unnamed

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A feature of a vehicle: its name, and the description that a tap on it shows.
 */
@Parcelize
data class FeaturesItem(
    @SerializedName("name")
    val name: String? = null,

    @SerializedName("description")
    val description: String? = null
) : Parcelable
