package com.greenhat.vie.comms.deployment1;


/** A database component. */
public interface DatabaseComponent extends Component {
}
