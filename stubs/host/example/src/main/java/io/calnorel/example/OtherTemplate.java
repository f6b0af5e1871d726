package io.calnorel.example;

import io.calnorel.dsl.xjdl.template.XjdlEntityTemplate;

public class OtherTemplate implements XjdlEntityTemplate {
}
