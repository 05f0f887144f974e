package edu.fenvalin.power.lpsolver;

import java.io.Serializable;

/**
 * Checked exception that carries only a message string.
 */
public class LPException extends Exception 
                         implements Serializable{
        /**
         * Constructs an exception with a description.
         * @param str detailed message
         */
        public LPException(String str) {
            super(str);
        }

}
