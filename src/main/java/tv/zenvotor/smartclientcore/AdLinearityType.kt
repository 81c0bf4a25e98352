/*
 * Names the two linearity kinds an ad can have: linear or non-linear.
 */
package tv.zenvotor.smartclientcore

enum class AdLinearityType { LINEAR, NON_LINEAR }
