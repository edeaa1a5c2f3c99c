/*
 * Plain holder for a lesson category's id and its two titles.
 */
package ru.dortaria.engster.models;

public class LessonCategory {
    public int id;
    public String title, titleEn;
}
