/*
 * Holds one allergen row's data: a color flag, a section title and a description.
 */
package com.jalnetro.jalnetro.beans

data class AllergenBean(val colorId: Int, val sectionName: String, val description: String)
