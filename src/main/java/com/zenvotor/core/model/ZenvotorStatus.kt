/*
 * Lifecycle states held in the facade's status field.
 */
package com.zenvotor.core.model

enum class ZenvotorStatus{
    OFF, ON, RELEASED
}
