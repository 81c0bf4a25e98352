package tv.zenvotor.smartclientcore.interfaces

import android.graphics.Rect

import tv.zenvotor.smartclientcore.Generated
import tv.zenvotor.smartclientcore.bridge.JSONConvertible

@Generated
data class ElementSize(val rect: Rect, val viewMode: String) : JSONConvertible
