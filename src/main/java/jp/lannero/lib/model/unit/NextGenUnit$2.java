package jp.lannero.lib.model.unit;
