package io.calnorel.example;

import io.calnorel.dsl.xjdl.template.XjdlEntityTemplate;

public abstract class AbstractTemplate implements XjdlEntityTemplate {
}
