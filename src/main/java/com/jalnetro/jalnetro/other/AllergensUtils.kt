/*
 * Builds a fixed list of fourteen allergen entries, letters A through N with German descriptions,
 * as a new list on each call.
 */
package com.jalnetro.jalnetro.other

import com.jalnetro.jalnetro.beans.AllergenBean

object AllergensUtils {
    /**
     * Exposes the function to Java callers as a static method, so they need not go through the
     * object's INSTANCE field.
     */
    @JvmStatic
    fun initAllergensData(): ArrayList<AllergenBean> {
        // Each call creates a new list, so a caller may modify the result without affecting other
        // callers.
        val allergensList = ArrayList<AllergenBean>()
        // Entries stay in letter order, and the first argument alternates 1 and 0, starting at 1.
        allergensList.add(AllergenBean(1, "A", "für glutenhaltiges Getreide"))
        allergensList.add(AllergenBean(0, "B", "für Krebstiere- und –erzeugnisse"))
        allergensList.add(AllergenBean(1, "C", "für Eier und daraus gewonnene Erzeugnisse"))
        allergensList.add(AllergenBean(0, "D", "für Fisch- und Fischerzeugnisse (außer Fischgelatine)"))
        allergensList.add(AllergenBean(1, "E", "für Erdnüsse und –erzeugnisse"))
        allergensList.add(AllergenBean(0, "F", "für Soja (-bohnen) und –erzeugnisse"))
        allergensList.add(AllergenBean(1, "G", "für Milch und Milcherzeugnisse (inklusive Laktose)"))
        allergensList.add(AllergenBean(0, "H", "für Schalenfrüchte und daraus gewonnene Erzeugnisse"))
        allergensList.add(AllergenBean(1, "I", "für Sellerie"))
        allergensList.add(AllergenBean(0, "J", "für Senf"))
        allergensList.add(AllergenBean(1, "K", "für Sesamsamen"))
        allergensList.add(AllergenBean(0, "L", "für Schwefeldioxid und –erzeugnisse"))
        allergensList.add(AllergenBean(1, "M", "für Lupinen und daraus hergestellte Produkte"))
        allergensList.add(AllergenBean(0, "N", "für Weichtiere"))
        return allergensList
    }
}
