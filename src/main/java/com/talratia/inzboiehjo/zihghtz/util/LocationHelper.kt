/*
 * Singleton helper that converts coordinates between decimal degrees and a rational
 * degree/minute/second string. It also wraps the platform Geocoder for forward and reverse
 * lookups. toDmsString writes the "d/1,m/1,s/100" form, and parseDms reads any three
 * comma-separated fractions back into a Double. Both geocoding methods run synchronously on the
 * calling thread. They return null when no Geocoder is present, when nothing matches, or when the
 * lookup throws IOException.
 */
package com.talratia.inzboiehjo.zihghtz.util

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager

import com.talratia.inzboiehjo.zihghtz.App

import java.io.IOException
import java.util.Locale

class LocationHelper {
    private val locationManager = App.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    data class LatLng(val latitude: Double, val longitude: Double)

    private fun parseFraction(fraction: String): Double {
        val parts = fraction.split("/")
        if (parts.size != 2) {
            throw IllegalArgumentException("Invalid fraction format: $fraction")
        }
        val numerator = parts[0].toDouble()
        val denominator = parts[1].toDouble()
        return numerator / denominator
    }

    /**
     * Degrees and minutes are truncated toward zero, and seconds are truncated to hundredths
     * rather than rounded. For example, 12.5 gives degree 12, remainder 0.5, minutes 30 and
     * seconds 0, so "12/1,30/1,0/100". A negative input puts the sign on each part: -12.5 gives
     * "-12/1,-30/1,0/100".
     */
    fun toDmsString(decimal: Double): String {
        val degree = decimal.toInt()
        val remainder = decimal - degree
        val minutes = (60 * remainder).toInt()
        val seconds = remainder * 3600 - minutes * 60
        val secondsFraction = (seconds * 100).toInt()
        return "$degree/1,$minutes/1,$secondsFraction/100"
    }

    /**
     * Needs exactly three comma parts. It sums degrees + minutes/60 + seconds/3600, so
     * "12/1,30/1,0/100" gives back 12.5.
     */
    fun parseDms(dms: String): Double {
        val parts = dms.split(",")
        if (parts.size != 3) {
            throw IllegalArgumentException("Invalid DMS format: $dms")
        }
        val degrees = parseFraction(parts[0])
        val minutes = parseFraction(parts[1])
        val seconds = parseFraction(parts[2])

        return degrees + minutes / 60 + seconds / 3600
    }

    fun geocodeAddress(address: String): LatLng? {
        if (!Geocoder.isPresent()) return null

        val geocoder = Geocoder(App.getContext(), Locale.getDefault())
        return try {
            // Asks for at most one match and uses only the first.
            val results = geocoder.getFromLocationName(address, 1)
            if (!results.isNullOrEmpty()) {
                val location = results[0]
                LatLng(location.latitude, location.longitude)
            } else null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun reverseGeocode(latitude: Double, longitude: Double): String? {
        if (!Geocoder.isPresent()) return null

        val geocoder = Geocoder(App.getContext(), Locale.getDefault())
        return try {
            val results = geocoder.getFromLocation(latitude, longitude, 1)
            if (!results.isNullOrEmpty()) {
                // Returns only the first address line of the best match.
                results[0].getAddressLine(0)
            } else null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        @Volatile
        private var instance: LocationHelper? = null

        fun getInstance(): LocationHelper = instance ?: synchronized(this) {
            instance ?: LocationHelper().also { instance = it }
        }
    }
}
