/*
 * Offers keyed progress thermometers on an AvFrame but keeps no state: the constructor and every
 * setter return without effect, AddThermometer reports true and IncrementThermometerValue reports
 * 1 whatever the key.
 */
package com.dratetro.gui;

public class AvMultiProgressWindow extends AvFrame
{
        public AvMultiProgressWindow(String title, int maxThermometers) {
        }

        public boolean AddThermometer(Object key, String label, String detail) {
                return true;
        }

        public boolean AddThermometer(Object key, String label) {
                // A missing detail is passed on as null.
                return AddThermometer(key, label, null);
        }

        public void SetThermometerMax(Object key, int max) {
        }

        public void SetThermometerValue(Object key, int value) {
        }

        public int IncrementThermometerValue(Object key) {
                return 1;
        }

        public void SetThermometerDetail(Object key, String detail) {
        }

        public void SetThermometerValueAndDetail(Object key, int value, String detail) {
        }

        public void RemoveThermometer(Object key) {
        }

}
