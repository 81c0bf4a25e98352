package tv.zenvotor.smartclientcore.bridge

import tv.zenvotor.smartclientcore.Generated

@Generated
internal interface JsCallback<T> {
  fun onReceiveValue(ret: T)
}
