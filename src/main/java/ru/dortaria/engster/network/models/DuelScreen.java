/*
 * Response model for the duel screen, with no fields beyond those in BaseModel.
 */
package ru.dortaria.engster.network.models;

public class DuelScreen extends BaseModel {
}
