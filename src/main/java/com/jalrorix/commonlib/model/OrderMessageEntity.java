package com.jalrorix.commonlib.model;

import java.io.Serializable;

public class OrderMessageEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
