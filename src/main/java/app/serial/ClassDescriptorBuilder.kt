/*
 * Collects element metadata for one serial name in parallel lists, where one index across all
 * lists describes one element.
 */
package app.serial

import app.json.serializers.DeferredSerialDescriptor

class ClassDescriptorBuilder(val serialName: String) {
    val elementNames = ArrayList<String>()
    val elementNameSet = HashSet<String>()
    val elementDescriptors = ArrayList<DeferredSerialDescriptor>()
    val elementAnnotations = ArrayList<List<Annotation>>()
    val elementOptionals = ArrayList<Boolean>()

    fun addElement(name: String, descriptor: DeferredSerialDescriptor) {
        // Registration order fixes element indexes; a repeated name throws
        // IllegalArgumentException before any list changes, keeping the lists aligned.
        require(elementNameSet.add(name)) { "Element with name '$name' is already registered in $serialName" }

        elementNames.add(name)
        elementDescriptors.add(descriptor)
        elementAnnotations.add(emptyList())
        elementOptionals.add(false)
    }
}
