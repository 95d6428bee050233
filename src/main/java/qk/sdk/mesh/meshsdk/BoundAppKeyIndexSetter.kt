/*
 * Visitor over element entries that marks each non-null model of an element as bound to the given
 * application key index; an element with a null model list is skipped.
 */
package qk.sdk.mesh.meshsdk

import java.util.function.BiConsumer

import no.nordicsemi.android.meshprovisioner.transport.Element
import no.nordicsemi.android.meshprovisioner.transport.MeshModel

internal class BoundAppKeyIndexSetter<T, U>(private val appKeyIndex: Int) : BiConsumer<Int, Element> {
    override fun accept(integer: Int, element: Element) {
        element.getMeshModels()?.forEach(BiConsumer<Int, MeshModel?> { integer, model ->
            model?.setBoundAppKeyIndex(appKeyIndex)
        })
    }
}
