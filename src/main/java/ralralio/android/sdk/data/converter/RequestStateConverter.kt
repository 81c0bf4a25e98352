package ralralio.android.sdk.data.converter

import ralralio.android.sdk.data.entity.TrackRequest.RequestState

/**
 * Stores a request state by its name; a missing value reads as NEW.
 */
internal class RequestStateConverter {
    fun requestStateToString(state: RequestState): String = state.name

    fun stringToRequestState(value: String?): RequestState = value?.let { RequestState.valueOf(it) } ?: RequestState.NEW
}
