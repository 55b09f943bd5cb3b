/*
 * Provides an empty builder action that leaves a ClassDescriptorBuilder unchanged.
 */
package app.serial

val ClassBuilderAction: ClassDescriptorBuilder.() -> Unit = {}
