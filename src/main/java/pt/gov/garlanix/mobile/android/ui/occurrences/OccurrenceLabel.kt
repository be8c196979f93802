package pt.gov.garlanix.mobile.android.ui.occurrences

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes

/**
 * Um item de etiquetas do tipo/estado de ocorrências constituído por um título,
 * ícone/imagem de apoio e cor de fundo.
 */
data class OccurrenceLabel(val label: String,
                           @DrawableRes val icon: Int,
                           @ColorRes val background: Int)
