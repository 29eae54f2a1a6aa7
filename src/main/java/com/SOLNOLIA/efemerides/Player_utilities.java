package com.SOLNOLIA.efemerides;

/**
 * Converts between the player's position in milliseconds and the seek bar's 0-100 scale.
 */
public class Player_utilities {

    //posicion actual como porcentaje de la duracion; 0 mientras no hay nada preparado
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    //progreso de la barra (0-100) convertido en milisegundos de la duracion total
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
